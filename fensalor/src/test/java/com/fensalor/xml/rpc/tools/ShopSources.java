package com.fensalor.xml.rpc.tools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.tools.ToolProvider;

/**
 * Test helper: examples/shop (plus two smaller endpoints), compiled at test time into
 * a folder with a config.xml beside the classes, as wsgen reads it.
 */
public class ShopSources {

	public static final String CONFIG_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE webservice-config PUBLIC \"-//Fensalor//DTD Fensalor endpoint-config 1.0//EN\""
			+ " \"http://www.fensalor.com/dtds/endpoint-config_1_0.dtd\">\n";

	/** config.xml of examples/shop. */
	public static final String SHOP_CONFIG = CONFIG_HEAD
			+ "<webservice-config name=\"shop\" context-root=\"shop\">\n"
			+ "  <endpoint name=\"ShopEndpoint\"><interface>demo.Shop</interface><implement>demo.ShopImpl</implement></endpoint>\n"
			+ "  <endpoint-mapping><endpoint-name>ShopEndpoint</endpoint-name><url-pattern>/shop</url-pattern></endpoint-mapping>\n"
			+ "</webservice-config>\n";

	private static final String R = " throws java.rmi.RemoteException;";

	/** The service classes of examples/shop, copied beside the two smaller endpoints. */
	private static final String[] EXAMPLE = { "Shop", "ShopImpl", "Item" };

	private static final String[][] SOURCES = {
		{ "Echo", "package demo; public interface Echo extends java.rmi.Remote { String echo(String s)" + R + " }" },
		{ "EchoImpl", "package demo; public class EchoImpl implements Echo { public String echo(String s) { return s; } }" },
		{ "Ping", "package demo; public interface Ping extends java.rmi.Remote { int ping()" + R + " }" },
		{ "PingImpl", "package demo; public class PingImpl implements Ping { public int ping() { return 1; } }" } };

	/**
	 * Compiles the sources into dir (made if missing) and writes config there.
	 */
	public static File folder(File dir, String config) throws IOException {
		File src = new File(dir.getParentFile(), dir.getName() + "-java");
		new File(src, "demo").mkdirs();
		dir.mkdirs();
		String[] args = new String[EXAMPLE.length + SOURCES.length + 3];
		args[0] = "-nowarn";
		args[1] = "-d";
		args[2] = dir.getPath();
		for (int i = 0; i < EXAMPLE.length; i++)
			args[i + 3] = new File("../examples/shop/demo/" + EXAMPLE[i] + ".java").getPath();
		for (int i = 0; i < SOURCES.length; i++) {
			File f = new File(src, "demo/" + SOURCES[i][0] + ".java");
			write(f, SOURCES[i][1]);
			args[EXAMPLE.length + i + 3] = f.getPath();
		}
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args) != 0)
			throw new IOException("javac failed");
		write(new File(dir, "config.xml"), config);
		return dir;
	}

	/** Writes text to f, making its directory if missing. */
	public static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		Writer w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	/** The names of the entries of a zip file. */
	public static Vector entries(File zip) throws IOException {
		Vector v = new Vector();
		ZipFile z = new ZipFile(zip);
		for (Enumeration e = z.entries(); e.hasMoreElements(); )
			v.add(((ZipEntry) e.nextElement()).getName());
		z.close();
		return v;
	}

	/** One entry of a zip file as UTF-8 text. */
	public static String text(File zip, String entry) throws IOException {
		ZipFile z = new ZipFile(zip);
		try {
			InputStream in = z.getInputStream(z.getEntry(entry));
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			z.close();
		}
	}
}
