package com.fensalor.xml.writer;

import java.io.IOException;

/**
 * Something that writes itself as XML through an XmlWriter.
 */
public interface XmlWritable {

    public void writeXml(XmlWriter out) throws IOException;
}
