/*
 * Writes a byte[] or Byte[] value into a SOAP element as base64 text, after tagging the element
 * with an xsd:base64Binary type attribute. A null value leaves the tagged element without text.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.Encoder;
import com.fensalor.xml.rpc.encoding.EncodingConstants;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import java.util.Base64;

/**
 * byte[]对象的编码器
 */
public class ByteArrayEncoder implements Encoder{

    static StringManager sm=StringManager.getManager("com.fensalor.xml.rpc.encoding.soapencoding");
    
    private boolean nodeType=true;
    
    public void encode(Object obj,SOAPElement element) throws SOAPException{
        if(nodeType){
            element.addAttribute(EncodingConstants.ATTR_TYPE_NAME,"xsd:base64Binary");
        }
        if(obj==null) return;
        
        byte[] bs=null;
        if(obj instanceof byte[]){
            bs=(byte[])obj;
        }else if(obj instanceof Byte[]){
            // A Byte[] is copied into a primitive array by unboxing each entry, so a null entry
            // throws NullPointerException.
            Byte[] bytes=(Byte[])obj;
            bs=new byte[bytes.length];
            for(int i=0;i<bytes.length;i++){
                bs[i]=bytes[i];
            }
        }else{
            throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.intputObjTypeError","byte[] or Byte[] "+obj));
        }
        
        // The MIME encoder breaks its output into lines of 76 characters separated by CRLF; for
        // example, a 60-byte input gives 80 characters on two lines.
        Base64.Encoder be=Base64.getMimeEncoder();
        String s=null;
        try{
            s=be.encodeToString(bs);
        }catch(Error e){
            throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.BASE64encode"));
        }       
                
        element.addTextNode(s);
    }
}
