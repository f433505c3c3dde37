/*
 * Writes a Long as the text of a SOAP element and marks it with an xsd:long type attribute; a null
 * object leaves the element with only that attribute.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.Encoder;
import com.fensalor.xml.rpc.encoding.EncodingConstants;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

public class LongEncoder implements Encoder {

    private static StringManager sm = StringManager.getManager("com.fensalor.xml.rpc.encoding.soapencoding");

    // 是否给对象增加 type属性
    private boolean nodeType = true;

    /*
     * 在本处不会检查对象和QName的一致性，请在用户安装Apusic XML-RPC引擎中处理.
     * 直接将obj转换为java.lang.Long对象
     */
    public void encode(Object obj, SOAPElement element) throws SOAPException {

        if(nodeType){
        	element.addAttribute(EncodingConstants.ATTR_TYPE_NAME, "xsd:long");
        }

        //过滤为null情况
        if(obj == null) return;

        try{
            // An object that is not a Long fails this cast and is reported as a JAXRPCException,
            // after the type attribute has already been added.
            Long lg = (Long)obj;
            element.addTextNode(lg.toString());
        }catch(ClassCastException cce){
            throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.intputObjTypeError", "Long " + obj));
        }
    }
}
