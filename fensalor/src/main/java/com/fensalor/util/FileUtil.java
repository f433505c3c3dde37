package com.fensalor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File and archive helpers of the tools: temporary directories, unpacking, removing and jarring
 * directory trees.
 */
public class FileUtil {

    /**
     * Creates a new, empty directory whose name starts with prefix, inside parent, or inside the
     * system temporary directory when parent is null.
     */
    public static File makeTempDir(String prefix, File parent) throws IOException {
        if (parent == null)
            return Files.createTempDirectory(prefix).toFile();
        return Files.createTempDirectory(parent.toPath(), prefix).toFile();
    }

    /**
     * Unpacks every entry of the jar (or zip) file into dir, creating directories as needed.
     */
    public static void unpackJarFile(File jarFile, File dir) throws IOException {
        JarFile jar = new JarFile(jarFile);
        try {
            Enumeration e = jar.entries();
            while (e.hasMoreElements()) {
                JarEntry entry = (JarEntry) e.nextElement();
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                InputStream in = jar.getInputStream(entry);
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                    in.close();
                }
            }
        } finally {
            jar.close();
        }
    }

    /**
     * Deletes dir with everything under it. A null dir does nothing; files that cannot be deleted
     * are left behind without an error, as this runs in finally blocks.
     */
    public static void removeDir(File dir) {
        if (dir == null)
            return;
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory())
                    removeDir(files[i]);
                else
                    files[i].delete();
            }
        }
        dir.delete();
    }

    /**
     * Adds the files and directories under dir to the jar, named relative to dir with '/'.
     * Directory entries end in '/'. A name already in added is skipped; each name written is
     * recorded there.
     */
    public static void addToJar(ZipOutputStream zos, File dir, Vector added) throws IOException {
        addToJar(zos, dir, "", added);
    }

    private static void addToJar(ZipOutputStream zos, File dir, String prefix, Vector added)
            throws IOException {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                String name = prefix + file.getName() + "/";
                if (!added.contains(name)) {
                    ZipEntry e = new ZipEntry(name);
                    e.setTime(file.lastModified());
                    zos.putNextEntry(e);
                    zos.closeEntry();
                    added.addElement(name);
                }
                addToJar(zos, file, name, added);
            } else {
                String name = prefix + file.getName();
                if (added.contains(name))
                    continue;
                ZipEntry e = new ZipEntry(name);
                e.setTime(file.lastModified());
                zos.putNextEntry(e);
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, zos);
                } finally {
                    in.close();
                }
                zos.closeEntry();
                added.addElement(name);
            }
        }
    }

    /**
     * Copies everything left in in to out. Neither stream is closed.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1)
            out.write(buf, 0, n);
    }
}
