package com.fensalor.xml.soap;

import com.fensalor.xml.writer.XmlWritable;
import com.fensalor.xml.writer.XmlWriter;

import java.io.IOException;

import javax.xml.soap.Name;

/**
 * One attribute of an element. It is written into the owner's start tag, which is still open when
 * writeXml is called.
 */
public class Attribute implements XmlWritable {
    private SOAPElementImpl owner;
    private Name name;
    private String value;

    public Attribute(SOAPElementImpl owner, Name name, String value) {
        this.owner = owner;
        this.name = name;
        this.value = value;
    }

    public Name getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Writes qualifiedName="value"; the writer escapes the value.
     */
    public void writeXml(XmlWriter out) throws IOException {
        out.writeAttribute(name.getQualifiedName(), value);
    }
}
