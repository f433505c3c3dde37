/*
 * Writes a Boolean as "true" or "false" under the xsd:boolean type attribute, text that
 * BooleanDecoder accepts back. The attribute is added before the null check, so null gives an
 * element with only the attribute. A non-Boolean argument raises a JAXRPCException whose message
 * omits the value.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.Encoder;
import com.fensalor.xml.rpc.encoding.EncodingConstants;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

/**
 * Boolean 编码器
 */
public class BooleanEncoder implements Encoder {

    static StringManager sm=StringManager.getManager("com.fensalor.xml.rpc.encoding.soapencoding");

    private boolean nodeType=true;

    public void encode(Object obj,SOAPElement element) throws SOAPException{
        if(nodeType){
            element.addAttribute(EncodingConstants.ATTR_TYPE_NAME,"xsd:boolean");
        }
        if(obj==null) return;
        try{
            Boolean b=(Boolean)obj;
            element.addTextNode(b.toString());
            return;
        }catch(ClassCastException cce){
            throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.intputObjTypeError","Boolean"));
        }
    }
}
