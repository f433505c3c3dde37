/*
 * Writes a Double as element text typed xsd:double; the type attribute is added before the null
 * check, so a null value still carries it.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.Encoder;
import com.fensalor.xml.rpc.encoding.EncodingConstants;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

public class DoubleEncoder implements Encoder {
    static StringManager sm =
        StringManager.getManager("com.fensalor.xml.rpc.encoding.soapencoding");
    
    private boolean nodeType = true;
    
	public void encode(Object obj, SOAPElement content) throws SOAPException {
		if(nodeType) { //add an attribute
			content.addAttribute(EncodingConstants.ATTR_TYPE_NAME, "xsd:double");
		}
		if(obj == null) {
			return;
		}
		try {
			// The cast is what checks the type: anything but a Double raises ClassCastException,
			// which is turned into JAXRPCException below.
			Double d = (Double) obj;
			// Double.toString gives forms such as "1.0E10", "Infinity" and "NaN".
			content.addTextNode(d.toString());
			if(nodeType) { //add a attribute
				content.addAttribute(EncodingConstants.ATTR_TYPE_NAME, "xsd:double");
			}
		}catch(ClassCastException cce) {
			throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.intputObjTypeError",
			                                 "Double "+obj));
		}
	}
}
