package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.Decoder;
import com.fensalor.xml.rpc.server.ElementInfo;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;

import sun.misc.BASE64Decoder;

/**
 * base64 到 byte[]的解码器
 */
public class Base64BinaryDecoder implements Decoder{

    private static StringManager sm=StringManager.getManager("com.fensalor.xml.rpc.encoding.soapencoding");

    public Object decode(SOAPElement content,ElementInfo elementInfo) throws JAXRPCException,IllegalArgumentException{
        if(content==null){
            throw new IllegalArgumentException(sm.get("rpc.encoding.soapencoding.decoder.illegalargument","Base64BinaryDecoder.decode()","content","null"));
        }
        
        byte[] result=null;
        String value=content.getValue();
        // Empty or missing text decodes to null rather than to a zero-length array.
        if(!"".equals(value) && value!=null){
            BASE64Decoder decoder=new BASE64Decoder();
            try{  
                // Malformed input and I/O errors from the decoder are both wrapped in
                // JAXRPCException.
                result=decoder.decodeBuffer(value);  
                return result;
            }catch(Exception e){      
                throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.failed","Base64Binary"),e);
            }
        }else{
            return null;
        }         
    }  
}
