package com.fensalor.xml.rpc.tools.util;

import com.fensalor.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * <p>Description: Deals with jar/zip files</p>
 */
public class ZipUtil
{
  /**
   * Copies the entries from a jar file onto a ZipOutputStream
   *
   * @param zos         ZipOutputStream to which entries are to be written
   * @param jar         JarFile containing entries to be copied
   * @param entriesAdded  Vector with names that have already been added.
   *               Needed to ensure there are no duplicates added
   * @param baseDir     Prepends contents of this string to each filename copied
   */
  public static void addToJar(ZipOutputStream zos, JarFile jar,
                              Vector entriesAdded, String baseDir)
    throws IOException
  {
    // With a null baseDir, entry names still start with '/', e.g. "/a/B.class".
    if (baseDir == null) {
      baseDir = "";
    }

    Enumeration e = jar.entries();
    while(e.hasMoreElements()) {
      ZipEntry nextEntry = (ZipEntry)e.nextElement();
      // Duplicates are checked and recorded by the jar entry's own name, not the prefixed name.
      if (!entriesAdded.contains(nextEntry.getName())) {
        // baseDir "lib" and entry "a/B.class" give "lib/a/B.class".
        zos.putNextEntry(new ZipEntry(baseDir + '/' + nextEntry.getName()));
        InputStream is = jar.getInputStream(nextEntry);
        FileUtil.copy(is,zos);
        is.close();
        zos.closeEntry();
        entriesAdded.addElement(nextEntry.getName());
      }
    }
  }

  /**
   * Copies the files from a directory and its subdirectories to
   * a ZipOutputStream.
   *
   * @param zos         ZipOutputStream to which entries are to be written
   * @param dir         File object for directory to be copied and added to zip
   * @param entriesAdded  Vector with names that have already been added.
   *               Needed to ensure there are no duplicates added
   * @param baseDir     Prepends contents of this string to each filename added
   */
  public static void addToJar(ZipOutputStream zos, File dir,
                              Vector entriesAdded, String baseDir)
    throws IOException
  {
    // Collects every file and directory under dir recursively, each directory ahead of its
    // contents.
    Vector v = new Vector();
    expand(dir, dir.list(), null, v);

    String path = dir.getPath();
    // The prefix ends in '/' so stripping it from a file's path leaves a relative entry name.
    if (!path.endsWith(File.separator))
      path = path + File.separator;

    path = path.replace(File.separatorChar, '/');

    // Normalized to end in '/', e.g. "web" becomes "web/", giving entries such as "web/x.html".
    if(baseDir != null){
      if (!baseDir.endsWith(File.separator))
        baseDir += File.separator;
      baseDir = baseDir.replace(File.separatorChar, '/');
    }
    for (int i = 0; i < v.size(); i++)
        addFile(zos,path,(File)v.elementAt(i), entriesAdded,baseDir);
  }

  /**
   * Writes one file or directory as an entry named relative to path, which must use '/' and end
   * with it. Directory names end in '/'.
   */
  public static void addFile(ZipOutputStream zos, String path, File file,
                             Vector entriesAdded, String baseDir)
    throws IOException
  {
    String name = file.getPath();
    boolean isDir = file.isDirectory();

    if(isDir && !name.endsWith(File.separator)) {
      name += File.separator;
    }

    name = name.replace(File.separatorChar, '/');

    if(name.startsWith(path))
        name = name.substring(path.length());

    String entryName = name;
    if(baseDir != null)
      entryName = baseDir + name;
    // Already-present entries are skipped silently.
    if (entriesAdded.contains(entryName)) {
      return;
    }

    long size = (isDir) ? 0 : file.length();

    ZipEntry e = new ZipEntry(entryName);
    e.setTime(file.lastModified());

    // Directories and empty files are stored uncompressed
    if (size == 0) {
      // STORED entries need size and CRC set before putNextEntry. The CRC of empty data is 0.
      e.setMethod(ZipEntry.STORED);
      e.setSize(0);
      e.setCrc(0);
    }

    zos.putNextEntry(e);

    if (!isDir) {
      InputStream in = new FileInputStream(file);
      FileUtil.copy(in, zos);
      in.close();
    }

    zos.closeEntry();
    entriesAdded.addElement(entryName);
  }

  /**
   * Appends each child of dir to v and recurses into directories after adding them. A null list
   * (unreadable dir or not a directory) adds nothing. Exclusions compare by File equality.
   */
  private static void expand(File dir, String[] files, Vector excludeList, Vector v)
  {
    if (files == null)
      return;
    for (int i=0; i < files.length; i++) {
      File f = new File(dir, files[i]);
      if ((excludeList != null) && excludeList.contains(f))
        continue;

      if (f.isFile())
        v.addElement(f);
      else if (f.isDirectory()) {
        v.addElement(f);
        expand(f, f.list(), excludeList, v);
      }
    }
  }
}
