/*
 * Parses an element's text as a BigInteger of unbounded size; empty or null text gives null, and
 * malformed text gives a JAXRPCException.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.Decoder;
import com.fensalor.xml.rpc.server.ElementInfo;

import java.math.BigInteger;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;

public class IntegerDecoder implements Decoder {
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
	                   "IntegerDecoder.decode()", 
	                   "content", "null"));    
		}
		
		BigInteger result = null;
		String value = content.getValue();
		if("".equals(value) || value == null)
		    return null;
		    
		try {
			// Unlike the int decoder, there is no range limit, so "2147483648" decodes; a fraction
			// such as "1.0" or surrounding whitespace still fails.
			result = new BigInteger(value);		    
		}catch(NumberFormatException nfe) {
		    throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.formaterror",
		                                     "Integer", 
		                                     value), nfe);
		}
		return result;
	}
}
