/*
 * Turns prefixed text such as "ns1:item" into a QName by resolving the prefix against the
 * namespaces in scope for the element. Missing text, a missing or leading colon, and an unbound
 * prefix are all reported as format errors, while empty text decodes to null.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.Decoder;
import com.fensalor.xml.rpc.server.ElementInfo;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;

/**
 * 负责将SOAPElement Element中的内容反序列化(或decode)成javax.xml.namespace.QName类型的元素.
 */
public class QNameDecoder implements Decoder {
    private static StringManager sm = StringManager.getManager("com.fensalor.xml.rpc.encoding.soapencoding");

    /**
     * 将content的内容反序列化成javax.xml.namespace.QName类型的值.
     * @param content SOAPElement, 包含javax.xml.namespace.QName类型的数据的dom对象.
     * @param elementInfo ElementInfo 构造content的原始元素的信息.
     * @throws JAXRPCException 如果格式转换失败.
     * @throws IllegalArgumentException 如果参数为null.
     * @return Object 构造content的原始数据对象.
     */
    public Object decode(SOAPElement content, ElementInfo elementInfo)
            throws JAXRPCException, IllegalArgumentException {
        if( content == null ){
            throw new IllegalArgumentException(sm.get("rpc.encoding.soapencoding.decoder.illegalargument", "QNameDecoder.decode()", "content", "null"));
        }

        QName qname = null;
        String nsval = content.getValue();
        // Unlike the numeric decoders, a null value is an error here; only the empty string counts
        // as nil.
        if( nsval == null ){
            throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.formaterror", "QName", nsval));
        }else if( "".equals(nsval) ){ //如果接受的是nil对象，则直接返回null
            return null;
        }
        // Only the first colon splits the text, so "a:b:c" gives prefix "a" and local part "b:c";
        // idx 0 (":foo") or -1 ("foo") means there is no usable prefix.
        int idx = nsval.indexOf(":");
        if( idx <= 0 ){
            throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.formaterror", "QName", nsval));
        }
        String prefix = nsval.substring(0, idx);
        String namespace = content.getNamespaceURI(prefix);
        // A prefix with no declaration in scope is a format error.
        if( namespace == null || "".equals(namespace) ){
            throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.formaterror", "QName", nsval));
        }
        try{
            // With ns1 bound to "urn:x", "ns1:item" yields QName("urn:x", "item"); the prefix
            // itself is not kept in the result.
            qname = new QName(namespace, nsval.substring(idx+1));
        }catch(IllegalArgumentException e){
            throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.formaterror", "QName", nsval), e);
        }
        return qname;
    }
}
