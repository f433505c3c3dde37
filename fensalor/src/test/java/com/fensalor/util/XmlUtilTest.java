/*
 * Tests that the XML reader from XmlUtil, with the default RPCResolver as its entity resolver,
 * does not read an external parameter entity and rejects a DTD that is not mapped. Each test
 * parses a document held in a string through parse; the first passes when parsing completes, the
 * second only when it throws SAXException.
 */
package com.fensalor.util;

import static org.junit.Assert.fail;

import com.fensalor.xml.rpc.server.RPCResolver;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The reader that the configuration files are parsed with, given the resolver its callers set.
 */
public class XmlUtilTest {

    private static void parse(String doc) throws Exception {
        XMLReader reader = XmlUtil.newXMLReader();
        reader.setEntityResolver(RPCResolver.getDefaultResolver());
        reader.parse(new InputSource(new StringReader(doc)));
    }

    @Test
    public void externalParameterEntitiesAreNotRead() throws Exception {
        // if it were read, the missing file would fail the parse
        File missing = new File(System.getProperty("java.io.tmpdir"), "missing-" + System.nanoTime() + ".dtd");
        // No assertion is made, so the test fails only if parse throws.
        parse("<!DOCTYPE a [<!ELEMENT a (#PCDATA)><!ENTITY % more SYSTEM \"" + missing.toURI() + "\">%more;]><a>x</a>");
    }

    @Test
    public void onlyTheMappedDtdsAreRead() throws Exception {
        File dtd = File.createTempFile("other", ".dtd");
        dtd.deleteOnExit();
        try (FileWriter w = new FileWriter(dtd)) {
            w.write("<!ELEMENT a (#PCDATA)>");
        }
        try {
            // The DTD file exists and declares the root element, so a read of it that succeeds
            // reaches fail; the test passes only when parse throws SAXException.
            parse("<!DOCTYPE a SYSTEM \"" + dtd.toURI() + "\"><a>x</a>");
            fail("a DTD that is not mapped was read");
        }
        catch (SAXException e) {
        }
    }
}
