/*
 * Builds a bean-style object from a SOAP element whose child elements name its members. decode
 * creates an instance of the class recorded in the element's WSDL type info, builds a
 * name-to-Setter map with getSetters, then follows an optional "#id" href to the element that
 * holds the values. Each child is matched by local name to a MemberInfo, decoded through
 * DecodeProxy, and assigned through the Setter of the same name, which either calls a bean write
 * method or sets a public field.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.DecodeProxy;
import com.fensalor.xml.rpc.encoding.Decoder;
import com.fensalor.xml.rpc.encoding.EncodingConstants;
import com.fensalor.xml.rpc.server.ElementInfo;
import com.fensalor.xml.rpc.server.InfoNotPresentException;
import com.fensalor.xml.rpc.server.MemberInfo;
import com.fensalor.xml.rpc.server.TypeInfo;
import com.fensalor.xml.rpc.server.WSDLTypeInfo;
import com.fensalor.xml.rpc.utils.XmlUtils;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;

/**
 * 将含价值类型数据的DOM对象解构成价值类型对象.
 */
public class ValueTypeDecoder implements Decoder {

    private static StringManager sm = StringManager.getManager("com.fensalor.xml.rpc.encoding.soapencoding");

    /**
     * 将该DOM对象解结构成含有价值类型属性的对象情况的方法如下:
     * 首先找到该类型的<code>java.lang.Class</code>对象, 通过该对象来创建出需要的对象.
     * 再按content中子节点的名字查找对应的成员信息和属性, 如果没有抛出异常,
     * 否则通过DecodeProxy得到属性的值并设置到对象上.
     * @param content 包含价值类型数据的DOM对象.
     * @param elementInfo ElementInfo
     * @throws JAXRPCException 如果构造ValueType对象失败,
     * 或者不能通过content中的子节点信息找到必要的信息.
     * @throws IllegalArgumentException 如果content, elementInfo为null.
     * @return Object 解构content得到的对象.
     */
    public Object decode(SOAPElement content, ElementInfo elementInfo)
            throws JAXRPCException, IllegalArgumentException {
        if(content == null){//检查参数
            throw new IllegalArgumentException(sm.get("rpc.encoding.soapencoding.decoder.illegalargument", "ValueTypeDecoder.decode()", "content", "null"));
        }else if(elementInfo == null){
            throw new IllegalArgumentException(sm.get("rpc.encoding.soapencoding.decoder.illegalargument", "ValueTypeDecoder.decode()", "typeInfo", "null"));
        }
        // The type info must be a WSDLTypeInfo, and another kind fails this cast outside the try
        // below; a null type info instead fails at getTypeclass inside the try and is reported as
        // a decode failure.
        WSDLTypeInfo typeInfo = (WSDLTypeInfo)elementInfo.getTypeInfo();

        SOAPElement refElement = content;//解析串行化值
        Object result = null;
        Class typeClass = null;
        HashMap setters = null;
        try{
            typeClass = typeInfo.getTypeclass();
            if( typeClass == null ){
                throw new InfoNotPresentException();
            }
            // The class needs an accessible no-argument constructor; instantiation errors, like
            // introspection errors from getSetters, fall into the generic catch.
            result = typeClass.newInstance();
            setters = getSetters(typeClass);
        }catch(InfoNotPresentException inpe){
            throw new JAXRPCException(sm.get("rpc.encoding.ParamNotInit", elementInfo.getName() +
                    "'s xml type"), inpe);
        }catch(Exception e){
            throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.failed",
                    "ValueType"), e);
        }
        // A multi-reference value carries href="#id2": the leading '#' is stripped and the element
        // with id id2 is looked up in the SOAP body. An empty href, or one without '#', is ignored
        // and content itself is read.
        String href = content.getAttributeValue(EncodingConstants.ATTR_REFERENCE_NAME);

        // 解析串行化值
        if(href != null && !href.equals("") && href.charAt(0) == '#'){
            href = href.substring(1);
            refElement = XmlUtils.getElementFromSoapBody(content, href);
            if( refElement == null ){
                throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.noid", href));
            }
        }

        DecodeProxy proxy = DecodeProxy.getInstance();
        MemberInfo[] memberInfos = typeInfo.getMemberInfos();

        // An element with no child elements decodes to null rather than to an empty object, so the
        // instance built above is dropped.
        if(!refElement.getChildElements().hasNext()){
            return null;
        }

        for(Iterator elements = refElement.getChildElements(); elements.hasNext(); ){
            SOAPElement element = (SOAPElement)elements.next();
            String name = element.getElementName().getLocalName();
            MemberInfo mi = null;
            TypeInfo elementType = null;
            // Members are searched in order and the first one with a matching name wins; the
            // child's namespace plays no part, since only the local name is compared.
            for(int i = 0; i < memberInfos.length; i++){
                if(name.equals(memberInfos[i].getName())){
                    elementType = (memberInfos[i].getTypeInfo());
                    mi = memberInfos[i];
                    break;
                }
            }

            if(elementType == null){
                throw new JAXRPCException(sm.get("rpc.encoding.ParamNotInit", name +
                        "'s xml type"));
            }

            // The matched member's info is passed on, so the nested value is decoded by that
            // member's type info.
            Object elementResult = proxy.decode(element, mi);

            // invoke result.name
            Setter setter = (Setter)setters.get(name);
            // A name known to the type info but with no writable property or public field on the
            // class is an error; if a name repeats among the children, each later value overwrites
            // the earlier one.
            if (setter == null)
                throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.noproperty",
                        typeClass.getName(), name));
            try {
                // Setter failures, such as a decoded value whose type does not fit the property,
                // are printed and rethrown as a decode failure.
                setter.setValue(result, elementResult);
            } catch (Exception e) {
                e.printStackTrace();
                throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.failed",
                        "ValueType"), e);
            }
        }
        // Members absent from the element keep whatever value the constructor gave them.
        return result;
    }

    private interface Setter {
        public void setValue(Object obj, Object value)
            throws Exception;
    }

    /**
     * Bean properties with a setter are collected first. Public fields that are neither transient
     * nor final are added after them, so a field replaces a property entry of the same name.
     */
    private HashMap getSetters(Class clazz) throws Exception {
        HashMap setters = new HashMap();

        // For a class with setName(String) and a public non-final int age, the map ends as {name
        // -> SetterMethod, age -> SetterField}; the read-only class property has no write method
        // and is skipped.
        BeanInfo beanInfo = Introspector.getBeanInfo(clazz);
        PropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
        for (int i = 0; i < properties.length; i++) {
            Method setMethod = properties[i].getWriteMethod();
            if (setMethod != null)
                setters.put(properties[i].getName(), new SetterMethod(setMethod));
        }

        // get fields
        Field fields[] = clazz.getFields();
        for(int i=0; i < fields.length; i++) {
            int modifiers = fields[i].getModifiers();
            if( !(Modifier.isTransient(modifiers) ||
                  Modifier.isFinal(modifiers)) )
                setters.put(fields[i].getName(), new SetterField(fields[i]));
        }
        return setters;
    }

    private static class SetterMethod implements Setter {
        private Method method;
        public SetterMethod(Method method) { this.method = method; }
        public void setValue(Object object, Object value) throws Exception {
            // A setter that throws is reported through InvocationTargetException, which decode
            // catches along with all other setter errors.
            method.invoke(object, new Object[]{ value });
        }
    }

    private static class SetterField implements Setter {
        private Field field;
        public SetterField(Field field) { this.field = field; }
        public void setValue(Object object, Object value) throws Exception {
            // For a primitive field the value is unboxed, so a null decoded value fails here with
            // IllegalArgumentException.
            field.set(object, value);
        }
    }

}
