/*
 * Text node that holds a fixed string under a SOAP element, never reports itself as a comment, and
 * writes its string as character data through XmlWriter.writeText.
 */
package com.fensalor.xml.soap;

import com.fensalor.xml.writer.XmlWriter;

import java.io.IOException;

import javax.xml.soap.Text;

public class TextImpl extends NodeImpl implements Text {
    private String text;

    public TextImpl(SOAPElementImpl parent, String text) {
        super(parent);
        this.text = text;
    }

    public String getValue() {
        return text;
    }

    public boolean isComment() {
        return false;
    }

    public void writeXml(XmlWriter out) throws IOException {
        out.writeText(text);
    }
}
