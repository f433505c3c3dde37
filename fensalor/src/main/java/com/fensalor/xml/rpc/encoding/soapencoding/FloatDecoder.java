/*
 * Parses an element's text as a Float, with the same handling as the double decoder: empty or null
 * text gives null, and the XML Schema infinity spellings that Java's parser rejects are mapped to
 * Float constants.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.Decoder;
import com.fensalor.xml.rpc.server.ElementInfo;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;

public class FloatDecoder implements Decoder {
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
	                   "FloatDecoder.decode()", 
	                   "content", "null"));    
		}
		
		Float result = null;
		String value = content.getValue();
		if("".equals(value) || value == null)
		    return null;
		
		try {
			// Values beyond float range do not fail: "1e40" parses to positive infinity, and very
			// small values round to zero.
			result = new Float(value);		    
		}catch(NumberFormatException nfe) {
		    // Case is ignored only for "infinity"; a lowercase "inf" is not matched and is
		    // reported as a format error.
		    if (value.equals("INF") || value.toLowerCase().equals("infinity"))
		        return new Float(Float.POSITIVE_INFINITY);
		    else if (value.equals("-INF") || value.toLowerCase().equals("-infinity"))
		        return new Float(Float.NEGATIVE_INFINITY);
		    else if (value.equals("NaN"))
		        return new Float(Float.NaN);
		    throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.formaterror",
		                                     "Float", 
		                                     value), nfe);
		}
		return result;
	}
}
