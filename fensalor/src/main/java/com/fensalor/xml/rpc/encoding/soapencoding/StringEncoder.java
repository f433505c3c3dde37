/*
 * Writes any object's toString() text into a SOAP element tagged with an xsd:string type
 * attribute, so non-String objects are accepted without a cast; a null object adds only the
 * attribute.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.xml.rpc.encoding.Encoder;
import com.fensalor.xml.rpc.encoding.EncodingConstants;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

public class StringEncoder implements Encoder {

    // 是否给对象增加 type属性
    private boolean nodeType = true;

    /*
     * 在本处不会检查对象和QName的一致性，请在用户安装Apusic XML-RPC引擎中处理.
     * 直接将obj转换为java.lang.String对象
     */
    public void encode(Object obj, SOAPElement element) throws SOAPException {
        if(nodeType){
        	element.addAttribute(EncodingConstants.ATTR_TYPE_NAME, "xsd:string");
        }
        
        if(obj != null){//过滤为null情况
            element.addTextNode(obj.toString());
        }
    }
}
