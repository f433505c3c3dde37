/*
 * Writes a BigDecimal as the text of a SOAP element typed xsd:decimal. nodeType starts true and
 * nothing in the class changes it, so the type attribute is added on every call, before the null
 * check and the cast. A null value leaves an element with only the attribute, and a wrong type
 * still leaves the attribute in place when the JAXRPCException is thrown.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.Encoder;
import com.fensalor.xml.rpc.encoding.EncodingConstants;

import java.math.BigDecimal;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

/**
 * BigDecimal 编码器
 */
public class BigDecimalEncoder implements Encoder {

    static StringManager sm=StringManager.getManager("com.fensalor.xml.rpc.encoding.soapencoding");

    /** 是否编码类型 */
    private boolean nodeType=true;

    public void encode(Object obj,SOAPElement element) throws SOAPException{
        if(nodeType){
            element.addAttribute(EncodingConstants.ATTR_TYPE_NAME,"xsd:decimal");
        }
        if(obj==null) return;
        try{
            BigDecimal bd=(BigDecimal)obj;
            // Plain form, as xsd:decimal has no exponent: new BigDecimal("1E+3") prints "1000".
            element.addTextNode(bd.toPlainString());
            return;
        }catch(ClassCastException cce){
            throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.intputObjTypeError","BigDecimal:  "+obj));
        }
    }
}
