/*
 * Parses an element's text as an arbitrary-precision BigDecimal, returning null for empty or
 * missing text and reporting malformed numbers as JAXRPCException.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.Decoder;
import com.fensalor.xml.rpc.server.ElementInfo;

import java.math.BigDecimal;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;

public class DecimalDecoder implements Decoder {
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
	                   "DecimalDecoder.decode()", 
	                   "content", "null"));    
		}		
		BigDecimal result=null;
        String value = content.getValue();
        // Unlike the dateTime decoder, a null value is not an error here; it decodes to null just
        // like an empty string.
        if("".equals(value) || value==null)
            return null;
            
		try {
			// BigDecimal keeps the scale as written, so "1.50" decodes with scale 2 and "1E3" with
			// scale -3; a value such as "abc" fails and is reported below with the parse error as
			// cause.
			result = new BigDecimal(value);		    
		}catch(NumberFormatException nfe) {
		    throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.formaterror",
                                             "Decimal",
                                             value), nfe);
		}
		return result;
		
	}
}
