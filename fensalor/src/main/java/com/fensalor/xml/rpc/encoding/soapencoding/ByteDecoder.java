/*
 * Parses an element's text as a signed decimal byte, returning null when the text is empty or
 * missing and rejecting a null element with IllegalArgumentException.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.Decoder;
import com.fensalor.xml.rpc.server.ElementInfo;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;

/**
 * Byte对象的解码器
 */
public class ByteDecoder implements Decoder{

    private static StringManager sm=StringManager.getManager("com.fensalor.xml.rpc.encoding.soapencoding");

    public Object decode(SOAPElement content,ElementInfo elementInfo) throws JAXRPCException,IllegalArgumentException{
        if(content==null){
            throw new IllegalArgumentException(sm.get("rpc.encoding.soapencoding.decoder.illegalargument","ByteDecoder.decode()","content","null"));
        }
        
        String value=content.getValue();

        if(!"".equals(value) && value!=null){
            try{
                // Parses decimal text in the range -128..127. Values like "128", "0x1" or " 5" (no
                // trimming) fail and are wrapped.
                return new Byte(value);
            }catch(NumberFormatException nfe){
                // The NumberFormatException is kept as the cause, so callers still see the
                // parser's own message. A leading sign is accepted, so "-128" and "+5" both parse.
                throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.formaterror","byte",value),nfe);
            }
        }else{
            return null;
        }
    }
}
