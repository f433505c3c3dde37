/*
 * Writes an Integer as decimal element text typed xsd:int, adding the type attribute before the
 * null check so that it appears even with no value.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.Encoder;
import com.fensalor.xml.rpc.encoding.EncodingConstants;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

public class IntegerEncoder implements Encoder {
    private static StringManager sm =
        StringManager.getManager("com.fensalor.xml.rpc.encoding.soapencoding");
        
    private boolean nodeType = true;
    
	public void encode(Object obj, SOAPElement content) throws SOAPException {
		if(nodeType) {  //add a attribute.
			content.addAttribute(EncodingConstants.ATTR_TYPE_NAME, "xsd:int");
		}
		if(obj == null) {
			return;
		}	
		try {
			// The cast also rejects other numeric types, such as a Long or a BigInteger, and
			// reports them as JAXRPCException.
			Integer i = (Integer)obj;
			content.addTextNode(i.toString());		
		}catch(ClassCastException cce) { 			
			throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.intputObjTypeError",
			                                 "Integer "+obj.toString()));
		}
	}
}
