package com.fensalor.xml.rpc.tools.wsdeploy;

import static org.junit.Assert.assertTrue;

import com.fensalor.xml.rpc.tools.ShopSources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Constructor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * wsdeploy -b through its Main, as bin/wsdeploy runs it: it builds and installs nothing.
 */
public class WSDeployMainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void buildOnly() throws Exception {
		File dir = ShopSources.folder(tmp.newFolder("shop"), ShopSources.SHOP_CONFIG);
		File ear = new File(tmp.getRoot(), "shop.ear"), client = new File(tmp.getRoot(), "client.jar");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Constructor c = Main.class.getDeclaredConstructor(PrintStream.class);
		c.setAccessible(true);
		Main main = (Main) c.newInstance(new PrintStream(bytes, true));
		assertTrue(bytes.toString(), main.run(new String[] { "-b", "-s", "127.0.0.1:6888", dir.getPath(), ear.getPath(), client.getPath() }));
		assertTrue(ShopSources.entries(ear).contains("public-html/WEB-INF/classes/demo/Shop_Tie.class"));
		assertTrue(ShopSources.entries(client).contains("demo/Shop_Stub.class"));
	}
}
