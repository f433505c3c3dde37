/*
 * Writes a Byte as signed decimal text from -128 to 127 under the xsd:byte type attribute. The
 * attribute is written first, so null yields an element with just the attribute. Any other object
 * type is reported as a JAXRPCException that includes the object in its message.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.Encoder;
import com.fensalor.xml.rpc.encoding.EncodingConstants;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

/**
 * Byte 编码器
 */
public class ByteEncoder implements Encoder{

    static StringManager sm=StringManager.getManager("com.fensalor.xml.rpc.encoding.soapencoding");

    private boolean nodeType=true;

    public  void encode(Object obj,SOAPElement element) throws SOAPException{
        if(nodeType){
            element.addAttribute(EncodingConstants.ATTR_TYPE_NAME,"xsd:byte");
        }
        if(obj==null) return;
        try{
            Byte b=(Byte)obj;
            element.addTextNode(b.toString());
            return;
        }catch(ClassCastException cce){
            throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.intputObjTypeError","Byte "+obj));
        }
    }
}
