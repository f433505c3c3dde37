package com.fensalor.xml.writer;

import java.io.IOException;
import java.io.Writer;

/**
 * Streaming XML writer. A start tag is left open, so attributes can still be added, until the
 * next text, start tag or end tag is written; an element closed while its start tag is still
 * open is written as an empty element, e.g. <a/>.
 *
 * With indent >= 0 each start tag goes on a line of its own, indented by indent spaces per
 * level, and an end tag goes on its own line unless the element holds text, e.g. <a>text</a>.
 * With indent < 0 no whitespace is added at all, as needed for SOAP envelopes.
 */
public class XmlWriter {

    private static final int DEFAULT_INDENT = 2;

    private Writer out;
    private int indent;

    // Number of elements started and not yet ended.
    private int depth;

    // True while "<name" and its attributes are written but ">" is not.
    private boolean tagOpen;

    // True when the last thing written inside the current element was text.
    private boolean afterText;

    // True at the start of the output and right after a line break.
    private boolean lineStart = true;

    public XmlWriter(Writer out) {
        this(out, DEFAULT_INDENT);
    }

    public XmlWriter(Writer out, int indent) {
        this.out = out;
        this.indent = indent;
    }

    public void writeXmlDeclaration(String encoding) throws IOException {
        out.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
        lineBreak();
    }

    public void writeDocType(String root, String publicId, String systemId) throws IOException {
        out.write("<!DOCTYPE " + root + " PUBLIC \"" + publicId + "\" \"" + systemId + "\">");
        lineBreak();
    }

    public void writeStartTag(String name) throws IOException {
        closeStartTag();
        if (indent >= 0) {
            if (!lineStart)
                out.write('\n');
            writeIndent(depth);
        }
        out.write('<');
        out.write(name);
        tagOpen = true;
        afterText = false;
        lineStart = false;
        depth++;
    }

    /**
     * Adds an attribute to the open start tag. A null value is written as an empty one.
     */
    public void writeAttribute(String name, String value) throws IOException {
        out.write(' ');
        out.write(name);
        out.write("=\"");
        if (value != null)
            out.write(escape(value, true));
        out.write('"');
        lineStart = false;
    }

    public void writeText(String text) throws IOException {
        closeStartTag();
        if (text != null)
            out.write(escape(text, false));
        afterText = true;
        lineStart = false;
    }

    /**
     * Writes <tag>text</tag> with no whitespace inside, or <tag/> when text is null.
     */
    public void writeTaggedText(String tag, String text) throws IOException {
        writeStartTag(tag);
        if (text != null)
            writeText(text);
        writeEndTag(tag);
    }

    public void writeEndTag(String name) throws IOException {
        depth--;
        if (tagOpen) {
            out.write("/>");
            tagOpen = false;
        } else {
            if (indent >= 0 && !afterText) {
                if (!lineStart)
                    out.write('\n');
                writeIndent(depth);
            }
            out.write("</");
            out.write(name);
            out.write('>');
        }
        afterText = false;
        lineStart = false;
    }

    /**
     * Starts a new line. Inside an open start tag the tag stays open and the next attribute is
     * indented one level deeper than the tag.
     */
    public void newLine() throws IOException {
        if (indent < 0)
            return;
        out.write('\n');
        lineStart = true;
        if (tagOpen)
            writeIndent(depth);
    }

    /**
     * Ends the current line; same as newLine.
     */
    public void writeln() throws IOException {
        newLine();
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() throws IOException {
        out.close();
    }

    ///// Internal implementation

    private void closeStartTag() throws IOException {
        if (tagOpen) {
            out.write('>');
            tagOpen = false;
        }
    }

    private void lineBreak() throws IOException {
        if (indent >= 0) {
            out.write('\n');
            lineStart = true;
        }
    }

    private void writeIndent(int level) throws IOException {
        for (int i = 0; i < level * indent; i++)
            out.write(' ');
    }

    /**
     * Replaces &, < and > by entities, and in attribute values also the double quote.
     */
    private static String escape(String s, boolean attribute) {
        StringBuffer sb = null;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            String entity = null;
            if (c == '&')
                entity = "&amp;";
            else if (c == '<')
                entity = "&lt;";
            else if (c == '>')
                entity = "&gt;";
            else if (c == '"' && attribute)
                entity = "&quot;";

            if (entity != null) {
                if (sb == null)
                    sb = new StringBuffer(s.substring(0, i));
                sb.append(entity);
            } else if (sb != null) {
                sb.append(c);
            }
        }
        return sb == null ? s : sb.toString();
    }
}
