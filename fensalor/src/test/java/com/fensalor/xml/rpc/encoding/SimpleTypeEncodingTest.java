/*
 * Checks the lexical forms of simple XSD types: a decimal is encoded in plain notation without an
 * exponent, and a boolean decodes from 1 and 0 while other text fails with JAXRPCException. Two
 * helpers build element info carrying only the XML type name and a SOAP element that optionally
 * holds text.
 */
package com.fensalor.xml.rpc.encoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fensalor.xml.rpc.server.ElementInfo;
import com.fensalor.xml.rpc.server.WSDLTypeInfo;

import java.math.BigDecimal;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFactory;

import org.junit.Test;

/**
 * Lexical forms of simple XSD types through EncodeProxy and DecodeProxy.
 */
public class SimpleTypeEncodingTest {

    static ElementInfo info(String xmlTypeName) {
        WSDLTypeInfo type = new WSDLTypeInfo();
        type.setXmlTypeName(xmlTypeName);
        ElementInfo info = new ElementInfo("v");
        info.setTypeInfo(type);
        return info;
    }

    /**
     * Null text leaves the element empty so that an encode can fill it; getValue then returns what
     * the encoder wrote.
     */
    static SOAPElement element(String text) throws Exception {
        SOAPElement element = SOAPFactory.newInstance().createElement("v");
        if (text != null)
            element.addTextNode(text);
        return element;
    }

    @Test
    public void decimalIsWrittenWithoutExponent() throws Exception {
        // Each pair is the BigDecimal source and the expected text: 1E-7 has scale 7, giving six
        // zeros after the point, and 1E+3 has a negative scale, giving 1000 with no point.
        String[][] cases = {{"1E-7", "0.0000001"}, {"1E+3", "1000"}};
        for (int i = 0; i < cases.length; i++) {
            SOAPElement element = element(null);
            EncodeProxy.getInstance().encode(new BigDecimal(cases[i][0]), info("xsd:decimal"), element);
            assertEquals(cases[i][1], element.getValue());
        }
    }

    @Test
    public void booleanReadsOneAndZeroAndRejectsOtherText() throws Exception {
        assertEquals(Boolean.TRUE, DecodeProxy.getInstance().decode(element("1"), info("xsd:boolean")));
        assertEquals(Boolean.FALSE, DecodeProxy.getInstance().decode(element("0"), info("xsd:boolean")));
        // yes is not in the xsd:boolean lexical space, which allows only true, false, 1 and 0.
        try {
            DecodeProxy.getInstance().decode(element("yes"), info("xsd:boolean"));
            fail("yes is no boolean");
        } catch (JAXRPCException expected) {
        }
    }
}
