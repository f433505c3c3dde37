package com.fensalor.server;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.tools.ToolProvider;

/**
 * The example service of examples/shop as wsgen reads it: config.xml with the compiled classes
 * beside it.
 */
public class ShopExample {

    /** Copies config.xml and the sources into dir and compiles them there; returns dir. */
    public static File compile(File dir) throws Exception {
        File from = new File("../../examples/shop");
        new File(dir, "demo").mkdirs();
        Files.copy(new File(from, "config.xml").toPath(), new File(dir, "config.xml").toPath());
        String[] sources = {"Shop", "ShopImpl", "Item"};
        String[] args = new String[sources.length + 2];
        args[0] = "-d";
        args[1] = dir.getPath();
        for (int i = 0; i < sources.length; i++) {
            File source = new File(dir, "demo/" + sources[i] + ".java");
            Files.copy(new File(from, "demo/" + sources[i] + ".java").toPath(), source.toPath());
            args[i + 2] = source.getPath();
        }
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
        return dir;
    }
}
