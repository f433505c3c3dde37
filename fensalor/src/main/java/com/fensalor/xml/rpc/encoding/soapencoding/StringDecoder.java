/*
 * Returns the element's text value as the decoded String, checking only that the element itself is
 * not null.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.Decoder;
import com.fensalor.xml.rpc.server.ElementInfo;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;

/**
 * 负责将org.w3c.dom.Element中的内容反序列化(或decode)成java.lang.String类型的元素.
 */
public class StringDecoder implements Decoder {
    private static StringManager sm = StringManager.getManager("com.fensalor.xml.rpc.encoding.soapencoding");

    /**
     * 将content的内容反序列化成java.lang.String类型的值.
     * @param content org.w3c.dom.Element, 包含java.lang.String类型的数据的dom对象.
     * @param elementInfo ElementInfo 构造content的原始元素的信息.
     * @throws JAXRPCException 如果格式转换失败.
     * @throws IllegalArgumentException 如果参数为null.
     * @return Object 构造content的原始数据对象.
     */
    public Object decode(SOAPElement content, ElementInfo elementInfo)
            throws JAXRPCException, IllegalArgumentException {
        if (content == null){//参数检查
            throw new IllegalArgumentException(sm.get("rpc.encoding.soapencoding.decoder.illegalargument", "StringDecoder.decode()", "content", "null"));
        }
        // No conversion or nil handling is done: unlike the numeric decoders, an empty value stays
        // an empty string rather than becoming null, and whatever getValue returns is passed
        // straight back.
        return content.getValue();
    }
}
