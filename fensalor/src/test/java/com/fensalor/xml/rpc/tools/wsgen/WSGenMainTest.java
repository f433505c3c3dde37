/*
 * Runs wsgen's Main in-process on compiled folders and reads what it writes. threeEndpoints runs
 * once before the class's tests. It builds a service with Ping unmapped and Shop and Echo mapped
 * with one role each, runs wsgen, and keeps the ear and two of its texts in static fields for
 * several tests. Other tests run wsgen on the shop example, on a jar of it, and on bad command
 * lines.
 */
package com.fensalor.xml.rpc.tools.wsgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fensalor.util.FileUtil;
import com.fensalor.xml.rpc.tools.ShopSources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * wsgen through its Main, as bin/wsgen runs it.
 */
public class WSGenMainTest {

	/**
	 * A class rule, so the ear built in threeEndpoints stays on disk for every test; a per-test
	 * rule would delete it after the first.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/** web.xml and fensalor-endpoints.xml of a service with three endpoints, the first unmapped. */
	private static String webXml, endpointsXml;

	private static File ear;

	/**
	 * Output of the latest wsgen call, replaced by each call.
	 */
	private static String out;

	/**
	 * A fresh buffer for each call keeps earlier runs' output out of out; returns generate's
	 * result.
	 */
	private static boolean wsgen(String... args) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		boolean ok = new Main(new PrintStream(bytes, true)).generate(args);
		out = bytes.toString();
		return ok;
	}

	@BeforeClass
	public static void threeEndpoints() throws Exception {
		// The same role goes on both mapped endpoints, which yields the two constraints counted
		// below.
		String role = "<role name=\"buyer\"><user>ann</user></role>";
		File dir = ShopSources.folder(tmp.newFolder("three"), ShopSources.CONFIG_HEAD
				+ "<webservice-config name=\"three\">"
				+ "<endpoint name=\"PingEndpoint\"><interface>demo.Ping</interface><implement>demo.PingImpl</implement></endpoint>"
				+ "<endpoint name=\"ShopEndpoint\"><interface>demo.Shop</interface><implement>demo.ShopImpl</implement></endpoint>"
				+ "<endpoint name=\"EchoEndpoint\"><interface>demo.Echo</interface><implement>demo.EchoImpl</implement></endpoint>"
				+ "<endpoint-mapping><endpoint-name>ShopEndpoint</endpoint-name><url-pattern>/shop</url-pattern>" + role + "</endpoint-mapping>"
				+ "<endpoint-mapping><endpoint-name>EchoEndpoint</endpoint-name><url-pattern>/echo</url-pattern>" + role + "</endpoint-mapping>"
				+ "</webservice-config>");
		ear = new File(tmp.getRoot(), "three.ear");
		// Only -s, the folder and the ear are given; no client jar path.
		assertTrue(out, wsgen("-s", "127.0.0.1:6888", dir.getPath(), ear.getPath()));
		// Both texts are read once here and shared by the tests below.
		webXml = ShopSources.text(ear, "public-html/WEB-INF/web.xml");
		endpointsXml = ShopSources.text(ear, "META-INF/fensalor-endpoints.xml");
	}

	@Test
	public void generatesEarAndClientJarFromFolderOrJar() throws Exception {
		File dir = ShopSources.folder(tmp.newFolder("shop"), ShopSources.SHOP_CONFIG);
		// base ends with a separator, so target names are plain concatenations.
		String base = tmp.getRoot().getPath() + File.separator;
		// ".ear" and ".jar" are added to the target names
		assertTrue(out, wsgen("-keep", "-s", "127.0.0.1:6888", dir.getPath(), base + "shop", base + "shopclient"));
		File ear = new File(base + "shop.ear");
		JarFile jar = new JarFile(ear);
		Attributes main = jar.getManifest().getMainAttributes();
		jar.close();
		assertEquals("True", main.getValue("Enterprise-Archive"));
		assertEquals("127.0.0.1:6888", main.getValue("server"));
		Vector entries = ShopSources.entries(ear);
		String[] expected = { "META-INF/application.xml", "META-INF/fensalor-application.xml",
				"META-INF/fensalor-endpoints.xml", "public-html/WEB-INF/web.xml", "public-html/WEB-INF/shop.wsdl",
				"public-html/WEB-INF/classes/demo/Shop_Tie.class", "public-html/WEB-INF/classes/demo/ShopImpl.class",
				"public-html/WEB-INF/classes/demo/Item.class", "public-html/WEB-INF/src/demo/Shop_Tie.java" };
		for (int i = 0; i < expected.length; i++)
			assertTrue(expected[i], entries.contains(expected[i]));
		// config.xml sits beside the classes in the folder but is not copied into WEB-INF/classes.
		assertFalse(entries.contains("public-html/WEB-INF/classes/config.xml"));
		String web = ShopSources.text(ear, "public-html/WEB-INF/web.xml");
		assertTrue(web, web.contains("<servlet-class>com.fensalor.xml.rpc.server.http.RPCServlet</servlet-class>"));
		assertTrue(web, web.contains("<url-pattern>/shop</url-pattern>"));
		assertTrue(ShopSources.text(ear, "META-INF/application.xml").contains("<context-root>shop</context-root>"));
		// The location joins the host, the context root shop and the url-pattern /shop.
		assertTrue(ShopSources.text(ear, "META-INF/fensalor-endpoints.xml").contains("location=\"http://127.0.0.1:6888/shop/shop\""));
		entries = ShopSources.entries(new File(base + "shopclient.jar"));
		expected = new String[] { "demo/Shop_Stub.class", "demo/Shop_Service.class", "demo/Shop_Service_Impl.class",
				"shop.wsdl", "src/demo/Shop_Stub.java" };
		for (int i = 0; i < expected.length; i++)
			assertTrue(expected[i], entries.contains(expected[i]));

		// from a jar of the same folder, without -keep: no sources
		File src = new File(base + "shop-src.jar");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(src));
		// The jar holds the compiled classes and config.xml of the same folder.
		FileUtil.addToJar(zos, dir, new Vector());
		zos.close();
		assertTrue(out, wsgen("-s", "127.0.0.1:6888", src.getPath(), base + "fromjar.ear"));
		entries = ShopSources.entries(new File(base + "fromjar.ear"));
		assertTrue(entries.contains("public-html/WEB-INF/classes/demo/Shop_Tie.class"));
		assertTrue(entries.contains("public-html/WEB-INF/classes/demo/ShopImpl.class"));
		assertFalse(entries.contains("public-html/WEB-INF/src/demo/Shop_Tie.java"));
	}

	@Test
	public void badCommandLinesPrintUsage() {
		// An unknown option, -s or -d without a value, and a lone argument with no target: each
		// returns false and prints the usage.
		String[][] bad = { { "-x", "a", "b" }, { "-s" }, { "-d" }, { "a" } };
		for (int i = 0; i < bad.length; i++) {
			assertFalse(wsgen(bad[i]));
			assertTrue(out, out.contains("Usage: wsgen"));
		}
		// A source equal to the target is refused with its own message as well as the usage.
		assertFalse(wsgen("a.ear", "a.ear"));
		assertTrue(out, out.contains("The source must differ"));
		assertTrue(out, out.contains("Usage: wsgen"));
	}

	@Test
	public void everyEndpointsConstraintsReachWebXml() {
		// One constraint for each mapped endpoint with a role; Ping has neither a mapping nor a
		// role.
		assertEquals(webXml, 2, count(webXml, "<security-constraint>"));
	}

	@Test
	public void constraintsSpellPostAndNone() {
		assertTrue(webXml, webXml.contains("<http-method>POST</http-method>"));
		assertTrue(webXml, webXml.contains("<transport-guarantee>NONE</transport-guarantee>"));
	}

	@Test
	public void unmappedEndpointIsServedAtItsLocation() {
		// The unmapped Ping is located at the host, the context root three and its endpoint name.
		assertTrue(endpointsXml, endpointsXml.contains("location=\"http://127.0.0.1:6888/three/PingEndpoint\""));
		// Captures the url-pattern that follows Ping's servlet-name. It is expected as
		// "/PingEndpoint", with a leading slash, unlike the bare name BuildConfig returns.
		Matcher m = Pattern.compile("<servlet-name>PingEndpoint</servlet-name>\\s*<url-pattern>([^<]*)</url-pattern>").matcher(webXml);
		assertTrue(webXml, m.find());
		assertEquals("/PingEndpoint", m.group(1));
	}

	@Test
	public void clientSkeletonCallsEveryPortInMain() throws Exception {
		File wsdl = new File(tmp.getRoot(), "three.wsdl");
		// Copied out of the ear, because wsdlcompile takes a file path.
		ShopSources.write(wsdl, ShopSources.text(ear, "public-html/WEB-INF/three.wsdl"));
		File dir = tmp.newFolder("threeclient");
		assertTrue(new com.fensalor.xml.rpc.tools.wsdlcompile.Main(System.out).generate(
				new String[] { "-client", wsdl.getPath(), dir.getPath() }));
		String client = new String(Files.readAllBytes(new File(dir, "ServiceClient.java").toPath()));
		// head is the client source up to "port2 = null". A net count of 2 open braces puts that
		// point two blocks deep, as inside a class body and its main.
		String head = client.substring(0, client.indexOf("port2 = null"));
		assertEquals(client, 2, count(head, "{") - count(head, "}"));
	}

	/**
	 * Counts matches that may overlap, since each search restarts at i + 1: "aa" in "aaa" counts
	 * 2. Returns 0 when part is absent.
	 */
	private static int count(String s, String part) {
		int n = 0;
		for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1))
			n++;
		return n;
	}
}
