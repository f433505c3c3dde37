/*
 * Writes a Float as element text and, after the text, a type attribute of xsd:float; unlike the
 * other encoders, a null value returns before any attribute is added.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.Encoder;
import com.fensalor.xml.rpc.encoding.EncodingConstants;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

public class FloatEncoder implements Encoder {
    static StringManager sm =
        StringManager.getManager("com.fensalor.xml.rpc.encoding.soapencoding");
    
    private boolean nodeType = true;
    
	public void encode(Object obj, SOAPElement content) throws SOAPException {
		if(obj == null) {
			return;
		}
		try {
			// A non-Float input fails this cast and is reported as JAXRPCException; nothing has
			// been written to the element by then.
			Float f = (Float) obj;
			content.addTextNode(f.toString());
			if(nodeType) { //add a attribute
				content.addAttribute(EncodingConstants.ATTR_TYPE_NAME, "xsd:float");
			}
		}catch(ClassCastException cce) { 
			throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.intputObjTypeError",
			                                 "Float "+obj));
		}		
	}
}
