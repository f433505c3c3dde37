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
            // "true" in any letter case or "1" gives TRUE, "false" in any letter case or "0"
            // gives FALSE. Any other text, such as "yes", is a format error.
            if(value.equalsIgnoreCase("true") || value.equals("1")) return Boolean.TRUE;
            if(value.equalsIgnoreCase("false") || value.equals("0")) return Boolean.FALSE;
            throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.formaterror","boolean",value));
        }else{
            return null;
        }
    }
}
