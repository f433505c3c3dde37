/*
 * Decodes the text of a SOAP element from base64 into a byte array, using Java's MIME decoder. An
 * empty or missing value yields null and a null element is rejected; message texts come from the
 * package's shared StringManager.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.Decoder;
import com.fensalor.xml.rpc.server.ElementInfo;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;

import java.util.Base64;

/**
 * base64 到 byte[]的解码器
 */
public class Base64BinaryDecoder implements Decoder{

    private static StringManager sm=StringManager.getManager("com.fensalor.xml.rpc.encoding.soapencoding");

    public Object decode(SOAPElement content,ElementInfo elementInfo) throws JAXRPCException,IllegalArgumentException{
        if(content==null){
            throw new IllegalArgumentException(sm.get("rpc.encoding.soapencoding.decoder.illegalargument","Base64BinaryDecoder.decode()","content","null"));
        }
        
        String value=content.getValue();
        // Empty or missing text decodes to null rather than to a zero-length array.
        if(!"".equals(value) && value!=null){
            // The MIME variant skips line breaks and any other characters outside the base64
            // alphabet, so wrapped text, such as the output of ByteArrayEncoder, still decodes.
            Base64.Decoder decoder=Base64.getMimeDecoder();
            try{  
                // Malformed input (the decoder's IllegalArgumentException) is wrapped in
                // JAXRPCException.
                return decoder.decode(value);  
            }catch(Exception e){      
                throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.failed","Base64Binary"),e);
            }
        }else{
            return null;
        }         
    }  
}
