/*
 * Stand-in for the host application server's deployment-descriptor model: the small writer
 * the descriptor classes share to put out indented, escaped XML in UTF-8.
 */
package com.fensalor.tools.deploytool.deployment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes one descriptor file. The parent directory is made if missing, as the tools write
 * descriptors into fresh directories.
 */
class DescriptorWriter {
    private Writer out;
    private int depth = 0;

    DescriptorWriter(File file) throws IOException {
        File dir = file.getParentFile();
        if (dir != null)
            dir.mkdirs();
        out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
        line("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    }

    /**
     * Opens an element; attributes is literal attribute text (may be empty).
     */
    void start(String name, String attributes) throws IOException {
        line("<" + name + attributes + ">");
        depth++;
    }

    void start(String name) throws IOException {
        start(name, "");
    }

    void end(String name) throws IOException {
        depth--;
        line("</" + name + ">");
    }

    /**
     * Writes an element holding text; a null value writes nothing.
     */
    void element(String name, String value) throws IOException {
        if (value == null)
            return;
        line("<" + name + ">" + escape(value) + "</" + name + ">");
    }

    void close() throws IOException {
        out.close();
    }

    private void line(String text) throws IOException {
        for (int i = 0; i < depth; i++)
            out.write("  ");
        out.write(text);
        out.write("\n");
    }

    static String escape(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&apos;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
