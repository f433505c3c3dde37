/*
 * Builds the WSDL for the shop example in-process. It parses config.xml, sets the host, builds a
 * WebServiceConfig from the compiled folder and writes it with WSConfigWriter. wsdlcompile's Main
 * then generates and compiles client classes from that file with -client and -impl. The test
 * checks which class and source files remain, and loads the compiled interface to inspect its
 * struct and array types.
 */
package com.fensalor.xml.rpc.tools.wsdlcompile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fensalor.xml.rpc.server.WebServiceConfig;
import com.fensalor.xml.rpc.tools.ShopSources;
import com.fensalor.xml.rpc.tools.wsdeploy.BuildConfig;
import com.fensalor.xml.rpc.tools.wsdeploy.config.DeployConfig;
import com.fensalor.xml.rpc.tools.wsgen.WebServiceConfigBuilder;
import com.fensalor.xml.wsdl.WSConfigWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * wsdlcompile through its Main, as bin/wsdlcompile runs it, on the WSDL wsgen writes for the shop.
 */
public class WSDLCompileMainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void compilesClientFromShopWsdl() throws Exception {
		File dir = ShopSources.folder(tmp.newFolder("shop"), ShopSources.SHOP_CONFIG);
		DeployConfig dc = BuildConfig.parseConfig(new File(dir, "config.xml").getPath());
		// Set before build, with the same host the other tests pass with -s.
		dc.setHostName("127.0.0.1:6888");
		WebServiceConfig conf = WebServiceConfigBuilder.build(dc, dir);
		File wsdl = new File(tmp.getRoot(), "shop.wsdl");
		FileOutputStream fos = new FileOutputStream(wsdl);
		new WSConfigWriter().writeWSDL(conf, fos);
		fos.close();

		File out = tmp.newFolder("out");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		assertTrue(new Main(new PrintStream(bytes, true)).generate(
				new String[] { "-client", "-impl", wsdl.getPath(), out.getPath() }));
		// These names come from the WSDL rather than the Java types: the struct demo.Item appears
		// as demo_Item.
		String[] compiled = { "Shop_Port_Type", "Shop_Port_Type_Stub", "Shop_Service", "Shop_Service_Impl", "demo_Item" };
		for (int i = 0; i < compiled.length; i++) {
			assertTrue(compiled[i], new File(out, compiled[i] + ".class").exists());
			// without -keep the sources it compiled are removed
			assertFalse(compiled[i], new File(out, compiled[i] + ".java").exists());
		}
		// These two are left as sources and are not among the files checked as compiled.
		assertTrue(new File(out, "Shop_Port_Type_impl.java").exists());
		assertTrue(new File(out, "ServiceClient.java").exists());

		// the interface carries the struct and the array
		URLClassLoader loader = new URLClassLoader(new URL[] { out.toURI().toURL() }, getClass().getClassLoader());
		Class item = loader.loadClass("demo_Item");
		assertEquals(String.class, item.getField("name").getType());
		assertNotNull(item.getField("qty"));
		// A method returning demo_Item becomes make, and one returning an array becomes twice. If
		// several match, the last one wins; if none match, the asserts below throw
		// NullPointerException.
		Method make = null, twice = null;
		Method[] methods = loader.loadClass("Shop_Port_Type").getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getReturnType() == item)
				make = methods[i];
			if (methods[i].getReturnType().isArray())
				twice = methods[i];
		}
		assertEquals(2, make.getParameterTypes().length);
		assertEquals(String.class, make.getParameterTypes()[0]);
		// The parameter and the return type of twice are the same array type.
		assertEquals(twice.getReturnType(), twice.getParameterTypes()[0]);
		// URLClassLoader is Closeable, and close releases the files it opened.
		loader.close();
	}
}
