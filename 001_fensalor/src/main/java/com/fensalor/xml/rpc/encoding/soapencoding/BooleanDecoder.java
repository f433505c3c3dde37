package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.Decoder;
import com.fensalor.xml.rpc.server.ElementInfo;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;

/**
 * Boolean对象的解码器
 */
public class BooleanDecoder implements Decoder{

    private static StringManager sm=StringManager.getManager("com.fensalor.xml.rpc.encoding.soapencoding");

    public Object decode(SOAPElement content,ElementInfo elementInfo) throws JAXRPCException,IllegalArgumentException{
        if(content==null){
            throw new IllegalArgumentException(sm.get("rpc.encoding.soapencoding.decoder.illegalargument","BooleanDecoder.decode()","content","null"));
        }
        
        String value=content.getValue();
        if(!"".equals(value) && value!=null){
            // Only "true" in any letter case gives TRUE. Values such as "1" or "yes", or any other
            // text, give FALSE rather than an error.
            return (value==null || !value.equalsIgnoreCase("true"))?Boolean.FALSE:Boolean.TRUE;           
        }else{
            return null;
        }
    }
}
