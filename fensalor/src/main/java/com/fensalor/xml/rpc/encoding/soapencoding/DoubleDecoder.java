/*
 * Parses an element's text as a Double, mapping the XML Schema spellings of the infinities to
 * Double constants when Java's own parser rejects them.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.Decoder;
import com.fensalor.xml.rpc.server.ElementInfo;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;

public class DoubleDecoder implements Decoder {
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
	                   "DoubleDecoder.decode()", 
	                   "content", "null"));    
		}
		
		Double result = null;
		String value = content.getValue();
		// Empty or null text decodes to null, not to zero.
		if("".equals(value) || value == null)
		    return null;
		
		try {
			// Java's parser already accepts "Infinity", "-Infinity" and "NaN" as written, so the
			// fallback below is reached only for other spellings.
			result = new Double(value);		    
		}catch(NumberFormatException nfe) {
		    // Example: "INF" and "infinity" both fail the parse above and end here as positive
		    // infinity; "-INF" is handled next in the same way.
		    if (value.equals("INF") || value.toLowerCase().equals("infinity")) {
		        return new Double(Double.POSITIVE_INFINITY);
		    }
		    else if (value.equals("-INF") || value.toLowerCase().equals("-infinity")) {
		        return new Double(Double.NEGATIVE_INFINITY);
		    }
		    else if (value.equals("NaN")) {
		        return new Double(Double.NaN);
		    }
		    // Any text not matched by the three special cases is reported as a format error, with
		    // the original exception as cause.
		    throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.formaterror",
                                             "Double", 
                                             value), nfe);
		}
		return result;
	}
}
