/*
 * Drives wsdeploy's Main with -b on compiled service folders and checks the ear and client jar it
 * writes. buildOnly creates Main through its PrintStream constructor, captures its output in a
 * buffer and stores both target files in fields. The tests then list those files with
 * ShopSources.entries. One test uses the shop example; the other compiles value types that refer
 * to each other.
 */
package com.fensalor.xml.rpc.tools.wsdeploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fensalor.xml.rpc.tools.ShopSources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Constructor;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * wsdeploy -b through its Main, as bin/wsdeploy runs it: it builds and installs nothing.
 */
public class WSDeployMainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by buildOnly before any test reads them; both files sit in the temporary root.
	 */
	private File ear, client;

	private void buildOnly(File dir) throws Exception {
		ear = new File(tmp.getRoot(), "shop.ear");
		client = new File(tmp.getRoot(), "client.jar");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// setAccessible lets the test call this constructor whatever its declared access.
		Constructor c = Main.class.getDeclaredConstructor(PrintStream.class);
		c.setAccessible(true);
		Main main = (Main) c.newInstance(new PrintStream(bytes, true));
		// The captured output serves as the assertion message. The arguments are -b, -s with host
		// and port, the source folder, the ear and the client jar.
		assertTrue(bytes.toString(), main.run(new String[] { "-b", "-s", "127.0.0.1:6888", dir.getPath(), ear.getPath(), client.getPath() }));
	}

	@Test
	public void buildOnly() throws Exception {
		buildOnly(ShopSources.folder(tmp.newFolder("shop"), ShopSources.SHOP_CONFIG));
		assertTrue(ShopSources.entries(ear).contains("public-html/WEB-INF/classes/demo/Shop_Tie.class"));
		assertTrue(ShopSources.entries(client).contains("demo/Shop_Stub.class"));
	}

	@Test
	public void valueTypesThatReferToEachOther() throws Exception {
		File dir = tmp.newFolder("tree");
		String[] sources = { "interface Tree extends java.rmi.Remote { Parent adopt(Child c) throws java.rmi.RemoteException; }",
				"class Parent { public String name; public Child child; }", "class Child { public String name; public Parent parent; }",
				"class TreeImpl implements Tree { public Parent adopt(Child c) { return c.parent; } }" };
		// Two option slots, then four nulls that the loop fills with one path per source.
		String[] args = { "-d", dir.getPath(), null, null, null, null };
		for (int i = 0; i < sources.length; i++) {
			// The second word of each source is its type name, so "interface Tree extends ..." is
			// written to tree/Tree.java.
			File f = new File(dir, "tree/" + sources[i].split(" ")[1] + ".java");
			ShopSources.write(f, "package tree; public " + sources[i]);
			args[i + 2] = f.getPath();
		}
		// The classes compile into dir itself, beside their sources and the config.xml written
		// next.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
		ShopSources.write(new File(dir, "config.xml"), ShopSources.CONFIG_HEAD + "<webservice-config name=\"tree\">"
				+ "<endpoint name=\"TreeEndpoint\"><interface>tree.Tree</interface><implement>tree.TreeImpl</implement></endpoint>"
				+ "</webservice-config>");
		buildOnly(dir);
		assertTrue(ShopSources.entries(ear).contains("public-html/WEB-INF/classes/tree/Tree_Tie.class"));
		assertTrue(ShopSources.entries(client).contains("tree/Tree_Stub.class"));
	}
}
