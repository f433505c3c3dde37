/*
 * Writes Java values into SOAP elements using SOAP encoding, steered by the WSDL type info
 * attached to each ElementInfo. One instance, built and filled by getInstance, holds an
 * EncoderRegistry that maps simple schema type names to Encoder objects. encode handles "array"
 * and "struct" itself: it writes the arrayType attribute or reads members by reflection, adds one
 * child element per item or member and calls encode again on it through the shared instance, so
 * nested values end in registered encoders. Every other type name goes straight to the registry.
 */
package com.fensalor.xml.rpc.encoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.soapencoding.BigDecimalEncoder;
import com.fensalor.xml.rpc.encoding.soapencoding.BigIntegerEncoder;
import com.fensalor.xml.rpc.encoding.soapencoding.BooleanEncoder;
import com.fensalor.xml.rpc.encoding.soapencoding.ByteArrayEncoder;
import com.fensalor.xml.rpc.encoding.soapencoding.ByteEncoder;
import com.fensalor.xml.rpc.encoding.soapencoding.DateEncoder;
import com.fensalor.xml.rpc.encoding.soapencoding.DoubleEncoder;
import com.fensalor.xml.rpc.encoding.soapencoding.FloatEncoder;
import com.fensalor.xml.rpc.encoding.soapencoding.HexBinaryEncoder;
import com.fensalor.xml.rpc.encoding.soapencoding.IntegerEncoder;
import com.fensalor.xml.rpc.encoding.soapencoding.LongEncoder;
import com.fensalor.xml.rpc.encoding.soapencoding.ShortEncoder;
import com.fensalor.xml.rpc.encoding.soapencoding.StringEncoder;
import com.fensalor.xml.rpc.server.ElementInfo;
import com.fensalor.xml.rpc.server.InfoNotPresentException;
import com.fensalor.xml.rpc.server.MemberInfo;
import com.fensalor.xml.rpc.server.ValueTypeMemberInfo;
import com.fensalor.xml.rpc.server.WSDLTypeInfo;
import com.fensalor.xml.rpc.tools.wsgen.WSDLNamingConvention;
import com.fensalor.xml.soap.Namespace;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

public class EncodeProxy {

    static StringManager sm = StringManager.getManager("com.fensalor.xml.rpc.encoding");

    /**
     * Empty after construction; only init fills it, so it must run before any encode call.
     */
    private EncoderRegistry encoderRegistry;

    private static EncodeProxy proxy = null;

    private EncodeProxy() {
        encoderRegistry = new EncoderRegistry();
    }

    /**
     * Each call creates new encoder objects and replaces those already registered under the same
     * names.
     */
    void init() {
        Encoder encoder = null;
        String[] xmlTypes = TypeHelper.getXMLTypes();
        for (int i=0; i< xmlTypes.length; i++) {
            // Only the simple schema types get an encoder here; names must match TypeHelper's
            // spelling exactly.
            if (xmlTypes[i].equals("xsd:int")) {
                // register IntegerEncoder
                encoder = new IntegerEncoder();
                // xsd:int uses IntegerEncoder, while the unbounded xsd:integer below uses
                // BigIntegerEncoder, so these two names map to different classes.
                encoderRegistry.registerEncoder("xsd:int", encoder);
            }else if (xmlTypes[i].equals("xsd:float")) {
                //register FloatEncoder
                encoder = new FloatEncoder();
                encoderRegistry.registerEncoder("xsd:float", encoder);
            }else if (xmlTypes[i].equals("xsd:double")) {
                encoder = new DoubleEncoder();
                encoderRegistry.registerEncoder("xsd:double", encoder);
            }else if (xmlTypes[i].equals("xsd:byte")) {
                encoder = new ByteEncoder();
                encoderRegistry.registerEncoder("xsd:byte", encoder);
            }else if (xmlTypes[i].equals("xsd:decimal")) {
                encoder = new BigDecimalEncoder();
                encoderRegistry.registerEncoder("xsd:decimal", encoder);
            }else if (xmlTypes[i].equals("xsd:boolean")) {
                encoder = new BooleanEncoder();
                encoderRegistry.registerEncoder("xsd:boolean", encoder);
            }else if (xmlTypes[i].equals("xsd:short")) {
                encoder = new ShortEncoder();
                encoderRegistry.registerEncoder("xsd:short", encoder);
            }else if (xmlTypes[i].equals("xsd:long")) {
                encoder = new LongEncoder();
                encoderRegistry.registerEncoder("xsd:long", encoder);
            }else if (xmlTypes[i].equals("xsd:base64Binary")) {
                // xsd:base64Binary is served by ByteArrayEncoder.
                encoder = new ByteArrayEncoder();
                encoderRegistry.registerEncoder("xsd:base64Binary", encoder);
            }else if (xmlTypes[i].equals("xsd:integer")) {
                encoder = new BigIntegerEncoder();
                encoderRegistry.registerEncoder("xsd:integer", encoder);
            }else if (xmlTypes[i].equals("xsd:string")) {
                encoder = new StringEncoder();
                encoderRegistry.registerEncoder("xsd:string", encoder);
            }else if (xmlTypes[i].equals("xsd:dateTime")) {
                encoder = new DateEncoder();
                encoderRegistry.registerEncoder("xsd:dateTime", encoder);
            }else if (xmlTypes[i].equals("xsd:hexBinary")) {
                encoder = new HexBinaryEncoder();
                encoderRegistry.registerEncoder("xsd:hexBinary", encoder);
            }else
            if (xmlTypes[i].equals("array") ||
                xmlTypes[i].equals("struct") ||
                xmlTypes[i].equals("Void") ||
                xmlTypes[i].equals("xsd:QName") ||
                xmlTypes[i].equals("exception")) {
                // there's no need to put this kind of type info to the registry.
            }else {
                // Any name that TypeHelper lists but no branch names stops init here.
                throw new JAXRPCException(sm.get("rpc.encoding.NoEncoder",
                                                 xmlTypes[i]));
            }
        }

    }

    /**
     * Creates and fills the shared instance under the class lock; init runs only on the first
     * call.
     */
    public static synchronized EncodeProxy getInstance() {
        if (proxy == null) {
            proxy  = new EncodeProxy();
            proxy.init();
        }
        return proxy;
    }

    /**
     * Requires elementInfo to carry a WSDLTypeInfo with a non-null XML type name, otherwise
     * JAXRPCException. obj may be null: an array then gets an empty length and no items, a struct
     * gets no member elements, and a simple type passes null to its encoder.
     */
    public void encode(Object obj,
                       ElementInfo elementInfo,
                       SOAPElement element)
        throws SOAPException {
        String xmlType = null;
        // The cast throws ClassCastException for type info that is not a WSDLTypeInfo.
        WSDLTypeInfo type = (WSDLTypeInfo)elementInfo.getTypeInfo();
        if (type == null) {
            throw new JAXRPCException("element:" + elementInfo.getName() + " hasn't proper typeInfo");
        }
        xmlType = type.getXmlTypeName();
        if (xmlType == null) {
            throw new JAXRPCException(sm.get("rpc.encoding.ParamNotInit",
                                             type.getClass() +
                                             "'s xml type"));
        }

        if (xmlType.equals("array") ||
            xmlType.equals("struct")) {
            // should first examine memberType for the MemeberInfo type.
            MemberInfo[] mis = type.getMemberInfos();
            // Recursive calls below go through the shared instance, whose registry init has
            // filled.
            proxy = getInstance();

            if (xmlType.equals("array")) {
                // declare namespace and add SOAP-ENC:arrayType attribute
                WSDLTypeInfo arrayType = null;
                try {
                    // For arrays the first MemberInfo describes the item type; an empty member
                    // list lands in the catch and is reported as missing element type info.
                    arrayType = (WSDLTypeInfo)(mis[0].getTypeInfo());
                }catch (IndexOutOfBoundsException ioobe) {
                    throw new JAXRPCException(sm.get("rpc.encoding.ParamNotInit",
                                                     "array " + type.getClass() +
                                                     "'s element type info"));
                }
                // The array type's namespace is declared on this element so that its prefix can
                // qualify a struct item type in the arrayType attribute.
                Namespace ns = type.getNamespace();
                element.addNamespaceDeclaration(ns.getPrefix(),
                                                ns.getURI());

                String memberType = arrayType.getXmlTypeName();
                if (memberType == null) {
                    throw new JAXRPCException(sm.get("rpc.encoding.ParamNotInit",
                                                     type.getClass() +
                                                     "'s xml type"));
                }
                String attr = null;
                // Items of array, struct or exception type must carry a Java type name, checked
                // next.
                if (memberType.equals("array") ||
                    memberType.equals("struct") ||
                    memberType.equals("exception")) {
                    String memberJavaType = null;
                    try {
                        // A missing Java type name becomes InfoNotPresentException, which the
                        // catch below rethrows as JAXRPCException with the ParamNotInit message.
                        String typeName = arrayType.getJavaTypeName();
                        if (typeName == null) {
                            throw new InfoNotPresentException();
                        }
                    }catch (InfoNotPresentException inpe) {
                        throw new JAXRPCException(sm.get("rpc.encoding.ParamNotInit",
                                                         type.getClass()
                                                         + "'s java type"));
                    }
                    // For struct and exception items, arrayType is the prefix, the generated XML
                    // type name of the item class and the length. With prefix "ns1", a generated
                    // name "Address" and 3 items, it is "ns1:Address[3]".
                    if (memberType.equals("struct") || memberType.equals("exception")) {
                        // With obj null the length stays empty, so the attribute reads like
                        // "ns1:Address[]".
                        String arrLen = "";
                        if (obj != null)
                            arrLen = Integer.toString(Array.getLength(obj));
                        // The generated XML name is derived from the item class returned by
                        // getTypeclass, not from the Java type name string.
                        memberJavaType = WSDLNamingConvention.genXMLTypeName(arrayType.getTypeclass());
                        attr = ns.getPrefix() + ":" + memberJavaType + '[' + arrLen + ']';
                    }
                    // Items that are themselves arrays pass the Java type check and then always
                    // end in this exception.
                    if (memberType.equals("array"))
                        throw new JAXRPCException("Sorry, multi-dimension array is not supported now!");
                } else {
                    try {
                        // For simple item types the attribute is the item's schema name plus
                        // length: an int array of 4 items with item type "xsd:int" gives
                        // "xsd:int[4]".
                        String arrLen = "";
                        if (obj != null)
                            arrLen = Integer.toString(Array.getLength(obj));
                        attr = memberType + '[' + arrLen + ']';
                    }catch (IllegalArgumentException iae) {
                        // Array.getLength throws IllegalArgumentException when obj is not an
                        // array, which is reported as a mismatch between object and type info.
                        throw new JAXRPCException(sm.get("rpc.encoding.ObjAndTypeInfoMismatch",
                                                         obj.getClass() + "is not a array"));
                    }
                }

                // Every path that reaches here has set attr, since an array item type has already
                // thrown.
                element.addAttribute(EncodingConstants.ATTR_ARRAY_TYPE_NAME,
                                     attr);
                // every array item is encoded with the element type info of the first member
                if (obj != null)
                    for (int i=0; i< Array.getLength(obj); i++) {
                        // Every item element is named "arrayItem"; Array.get boxes primitive
                        // items, so an int item reaches the xsd:int encoder as an Integer.
                        SOAPElement arrayElement = element.addChildElement("arrayItem");
                            proxy.encode(Array.get(obj,i),
                                         mis[0],
                                         arrayElement);
                    }

            }

            else { //struct
                // Each MemberInfo of a struct must be a ValueTypeMemberInfo or the cast throws
                // ClassCastException; members are written in array order.
                if (obj != null)
                    for (int i=0; i< mis.length; i++) {
                    Object value = null;
                    ValueTypeMemberInfo memberInfo = (ValueTypeMemberInfo)mis[i];
                    // isField chooses a field read by reflection; otherwise the value comes from a
                    // JavaBean getter.
                    if (memberInfo.isField()) {
                        Field field = null;
                        try {
                            // getField finds only public fields, inherited ones included; a
                            // missing one is wrapped with the member name in the message.
                            field = obj.getClass().getField(memberInfo.getName());
                        }catch (NoSuchFieldException nsfe) {
                            throw new JAXRPCException(sm.get("rpc.encoding.ValueTypeNoSuchField",
                                                             obj + memberInfo.getName()),
                                                      nsfe);
                        }
                        try {
                            // Any failure reading the field is wrapped in JAXRPCException with its
                            // cause kept.
                            value = field.get(obj);
                        } catch (Exception e) {
                            throw new JAXRPCException(sm.get("rpc.encoding.ValueTypeGetValueError",
                                                             obj + field.getName()),e);
                        }
                    }

                    else {
                        //based on javabean
                        char firstLetter = Character.toUpperCase(memberInfo.getName().charAt(0));
                        // The getter name is "get" plus the member name with its first letter
                        // upper-cased: member "zipCode" gives "getZipCode". "is" getters are not
                        // tried, and an empty member name throws StringIndexOutOfBoundsException
                        // at charAt.
                        String methodName = "get"
                            + firstLetter
                            + memberInfo.getName().substring(1);
                        Method method = null;
                        try {
                            // A null parameter type list means a no-argument method; getMethod
                            // finds only public methods.
                            method = obj.getClass().getMethod(methodName,
                                                 null);
                        }catch (NoSuchMethodException nsme) {
                            throw new JAXRPCException(obj.toString()
                                                      + "method "
                                                      + methodName
                                                      + " no such method error"
                                                      + " may be your value type's access doese not conform to spec of java bean? ", nsme);
                        }
                        try {
                            // An exception thrown inside the getter arrives wrapped in
                            // InvocationTargetException, which becomes the cause.
                            value = method.invoke(obj, null);
                        } catch (Exception e) {
                            throw new JAXRPCException("invoke method "
                                                      + obj.toString()
                                                      + methodName
                                                      + "error",
                                                      e);
                        }
                    }
                    // The child element takes the member's name, and the member info serves as the
                    // ElementInfo for the recursive call.
                    SOAPElement fieldElement = element.addChildElement(memberInfo.getName());
                    proxy.encode(value, memberInfo, fieldElement);
                }
            }


        } else {
            // Simple types are looked up by exact name. "Void", "xsd:QName" and "exception" pass
            // init without an encoder, so they reach here, get null and end in the NoEncoder
            // exception.
            Encoder encoder = encoderRegistry.getEncoder(xmlType);
            if (encoder == null) {
                throw new JAXRPCException(sm.get("rpc.encoding.NoEncoder",
                                                 xmlType));
            }
            // The encoder writes obj into element; its SOAPException propagates unchanged.
            encoder.encode(obj, element);
        }
    }

}
