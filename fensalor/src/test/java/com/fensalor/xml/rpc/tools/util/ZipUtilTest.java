/*
 * Checks that ZipUtil.addToJar, given the same folder twice with one shared Vector of added names
 * and the base "web", writes the directory entry and its file only once.
 */
package com.fensalor.xml.rpc.tools.util;

import static org.junit.Assert.assertEquals;

import com.fensalor.xml.rpc.tools.ShopSources;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void folderAddedTwiceUnderABaseIsWrittenOnce() throws Exception {
		File dir = tmp.newFolder("web");
		ShopSources.write(new File(dir, "a/x.html"), "x");
		File zip = new File(tmp.getRoot(), "web.zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		Vector added = new Vector();
		// ZipOutputStream refuses a repeated entry name, so the second call relies on the shared
		// Vector to skip the names the first call recorded.
		ZipUtil.addToJar(zos, dir, added, "web");
		ZipUtil.addToJar(zos, dir, added, "web");
		zos.close();
		assertEquals("[web/a/, web/a/x.html]", ShopSources.entries(zip).toString());
	}
}
