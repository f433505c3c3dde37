package com.fensalor.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * A class loader over directories and jar files that are added one by one, on top of a parent.
 */
public class JarClassLoader extends URLClassLoader {

    public JarClassLoader(ClassLoader parent) {
        super(new URL[0], parent);
    }

    /**
     * Adds a directory or a jar file to the places classes are searched in.
     */
    public void addFile(File file) {
        try {
            addURL(file.toURI().toURL());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
