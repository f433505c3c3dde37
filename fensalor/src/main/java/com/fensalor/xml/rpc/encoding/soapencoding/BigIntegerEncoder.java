/*
 * Writes a BigInteger as decimal text, such as "-42", in a SOAP element typed xsd:integer. The
 * type attribute is added first, since nodeType is true and never changed here, so a null value
 * produces the attribute with no text. A non-BigInteger argument is reported as a JAXRPCException
 * whose message includes the object's toString.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.Encoder;
import com.fensalor.xml.rpc.encoding.EncodingConstants;

import java.math.BigInteger;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

/**
 * BigInteger 编码器
 */
public class BigIntegerEncoder implements Encoder{

    private static StringManager sm=StringManager.getManager("com.fensalor.xml.rpc.encoding.soapencoding");

    /** 是否编码类型 */
    private boolean nodeType=true;

    public void encode(Object obj,SOAPElement element)throws SOAPException{
            if(nodeType){
                element.addAttribute(EncodingConstants.ATTR_TYPE_NAME,"xsd:integer");
            }
            if(obj==null) return;
            try{
                BigInteger bi=(BigInteger)obj;
                element.addTextNode(bi.toString());
                return;
            }catch(ClassCastException cce){
                throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.intputObjTypeError","BigInteger "+obj.toString()));
            }
    }
}
