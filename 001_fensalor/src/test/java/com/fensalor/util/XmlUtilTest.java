package com.fensalor.util;

import com.fensalor.xml.rpc.server.RPCResolver;

import java.io.File;
import java.io.StringReader;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The reader that the configuration files are parsed with, given the resolver its callers set.
 */
public class XmlUtilTest {

    @Test
    public void externalParameterEntitiesAreNotRead() throws Exception {
        // if it were read, the missing file would fail the parse
        File missing = new File(System.getProperty("java.io.tmpdir"), "missing-" + System.nanoTime() + ".dtd");
        String doc = "<!DOCTYPE a [<!ELEMENT a (#PCDATA)><!ENTITY % more SYSTEM \"" + missing.toURI() + "\">%more;]><a>x</a>";
        XMLReader reader = XmlUtil.newXMLReader();
        reader.setEntityResolver(RPCResolver.getDefaultResolver());
        reader.parse(new InputSource(new StringReader(doc)));
    }
}
