/*
 * Parses an element's text as a 32-bit Integer; empty or null text gives null, and anything
 * Integer cannot parse becomes a JAXRPCException naming "int".
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.Decoder;
import com.fensalor.xml.rpc.server.ElementInfo;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;

public class IntDecoder implements Decoder {
    private static StringManager sm =
        StringManager.getManager("com.fensalor.xml.rpc.encoding.soapencoding");

	/**
	 * @param content
	 * @param elementInfo
	 * @throws JAXRPCException
	 * @throws IllegalArgumentException
	 */
	public Object decode(SOAPElement content, ElementInfo elementInfo) throws JAXRPCException, IllegalArgumentException {
		if (content == null) {
        	throw new IllegalArgumentException(
	           sm.get("rpc.encoding.soapencoding.decoder.illegalargument",
	                   "IntDecoder.decode()", 
	                   "content", "null"));    
		}
		
		Integer result = null;
		String value = content.getValue();
		if("".equals(value) || value == null)
		    return null;
			
		try {
			// Values outside the int range fail here too, so "2147483648" is a format error while
			// "2147483647" decodes; a fraction such as "1.0" also fails.
			result = new Integer(value);		    
		}catch(NumberFormatException nfe) {
		    throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.formaterror",
		                                     "int", 
		                                     value), nfe);
		}
		
		return result;
	}
}
