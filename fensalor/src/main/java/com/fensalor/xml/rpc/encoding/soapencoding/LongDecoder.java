/*
 * Turns the text of a SOAP element into a java.lang.Long, returning null for empty or absent text
 * and wrapping parse failures in a JAXRPCException with a localized message.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.Decoder;
import com.fensalor.xml.rpc.server.ElementInfo;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;

/**
 * 负责将org.w3c.dom.Element中的内容反序列化(或decode)成java.lang.Long类型的元素.
 */
public class LongDecoder implements Decoder {

    private static StringManager sm = StringManager.getManager("com.fensalor.xml.rpc.encoding.soapencoding");

    /**
     * 将content的内容反序列化成java.lang.Long类型的值.
     * @param content org.w3c.dom.Element, 包含java.lang.Long类型的数据的dom对象.
     * @param elementInfo ElementInfo 构造content的原始元素的信息.
     * @throws JAXRPCException 如果格式转换失败.
     * @throws IllegalArgumentException 如果参数为null.
     * @return Object 构造content的原始数据对象.
     */
    public Object decode(SOAPElement content, ElementInfo elementInfo)
            throws JAXRPCException, IllegalArgumentException {

        if (content == null){//参数检查
            throw new IllegalArgumentException(sm.get("rpc.encoding.soapencoding.decoder.illegalargument", "LongDecoder.decode()", "content", "null"));
        }
        Long result = null;
        // A null value and an empty string are both treated as nil, so no Long is built for either
        // of them.
        String value = content.getValue();

        // 如果接受的是nil对象，则直接返回null
        if ("".equals(value) || value == null) return null;

        try{
            // Parses plain decimal text in the long range: for example "42" gives 42, while " 42",
            // "4.2" or "9223372036854775808" throw NumberFormatException, which is rethrown below
            // with the offending text and the original cause.
            result = new Long(value);
        }catch(NumberFormatException nfe){
            throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.formaterror", "Long", value), nfe);
        }
        return result;
    }
}
