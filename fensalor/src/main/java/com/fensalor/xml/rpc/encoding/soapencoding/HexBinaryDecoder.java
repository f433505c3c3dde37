/*
 * Decodes xsd:hexBinary text into a byte array, two characters per byte with the high nibble
 * first, accepting hex digits in either case.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.Decoder;
import com.fensalor.xml.rpc.server.ElementInfo;

import java.io.ByteArrayOutputStream;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;

public class HexBinaryDecoder implements Decoder {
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
	                   "HexBinaryDecoder.decode()", 
	                   "content", "null"));    
		}
		byte [] result=null;
        String value = content.getValue();		
		// Null text is a format error, while an empty string decodes to null rather than to an
		// empty array.
		if (value == null) {
		    throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.formaterror",
		                                     "HexBinary", value));
		}
		if ("".equals(value) || value == null)
		    return null;
		
		// Bytes are collected here and copied out only once every pair has decoded.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {    		  
		  for(int i=0; i<value.length(); i+=2) {
		      char ch1 = value.charAt(i);
        
              // An odd length leaves a final character with no partner; for example, "abc" fails
              // on its third character.
              if((i+1) >= value.length())
		        throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.formaterror",
                                                 "HexBinary", value));
	          char ch2 = value.charAt(i+1);
	          int octet = 0;
			  // Example: the pair "4F" gives 4*16 + 15 = 79, which is written below as one byte.
			  if ((ch1>='0') && (ch1<='9'))
			     octet += (ch1-'0') * 16;
			  else if ((ch1>='a') && (ch1<='f'))
    		     octet += ((ch1-'a')+10) * 16; 
            else if ((ch1>='A') && (ch1<='F'))
    		     octet += ((ch1-'A')+10) * 16; 
			  else					
		        throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.formaterror",
                                                 "HexBinary", value));
			  // As with the first character, anything outside 0-9, a-f and A-F is rejected,
			  // including whitespace between pairs.
			  if ((ch2>='0') && (ch2<='9'))
			     octet += (ch2-'0');
			  else if ((ch2>='a') && (ch2<='f'))
			     octet += ((ch2-'a')+10);
            else if ((ch2>='A') && (ch2<='F'))
                 octet += ((ch2-'A')+10);
              else
			    throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.formaterror",
                                                 "HexBinary", value));	
		    // write keeps only the low eight bits, so values from 128 to 255 become negative Java
		    // bytes; for example, "ff" becomes -1.
		    baos.write(octet);			 
          }
          result = baos.toByteArray();
	    }catch(Exception e) {
	      // The format errors thrown in the loop are caught here too and are rewrapped as a decode
	      // failure with the original as cause.
	      throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.failed",
                                             "HexBinary"), e);
	    }	
		return result;
	}
}
