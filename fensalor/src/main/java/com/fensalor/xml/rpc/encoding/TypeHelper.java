/*
 * Holds a fixed registry of XML schema type names and the Java class names that represent them,
 * filled once by the static initializer. xmlTypes keeps every recognized name in registration
 * order, including array, struct, exception and Void, while simpleTypes maps only the fourteen
 * prefixed xsd names to Java class names. isSupportByXML2 is the case-insensitive lookup that
 * isSupportByXML and getXmlShortName build on, and getJavaSimpleType and getXmlTypeByJava
 * translate between the two sides through simpleTypes.
 */
package com.fensalor.xml.rpc.encoding;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class  TypeHelper {
    private static List xmlTypes = new LinkedList();
    /**
     * Keyed by the full prefixed xsd name. The four non-simple names in xmlTypes have no entry
     * here, so lookups for them return null.
     */
    private static Map simpleTypes = new HashMap();

    public static final String XML_INT = "xsd:int";
    public static final String XML_FLOAT = "xsd:float";
    public static final String XML_DOUBLE = "xsd:double";
    public static final String XML_BYTE = "xsd:byte";
    public static final String XML_DECIMAL = "xsd:decimal";
    public static final String XML_BOOLEAN = "xsd:boolean";

    public static final String XML_SHORT = "xsd:short";
    public static final String XML_LONG = "xsd:long";

    public static final String XML_BYTE_ARRAY = "xsd:base64Binary";

    public static final String XML_INTEGER = "xsd:integer";
    public static final String XML_STRING = "xsd:string";
    public static final String XML_DATETIME = "xsd:dateTime";
    public static final String XML_HEX_BINARY = "xsd:hexBinary";

    public static final String XML_QNAME = "xsd:QName";
    public static final String XML_ARRAY = "array";
    public static final String XML_STRUCT = "struct";
    public static final String XML_EXCEPTION = "exception";
    public static final String XML_VOID = "Void";

    public static final String Java_INT = "java.lang.Integer";
    public static final String Java_STRING = "java.lang.String";
    public static final String Java_INTEGER = "java.math.BigInteger";
    public static final String Java_LONG = "java.lang.Long";
    public static final String Java_SHORT = "java.lang.Short";

    public static final String Java_DECIMAL = "java.math.BigDecimal";

    public static final String Java_FLOAT = "java.lang.Float";
    public static final String Java_DOUBLE = "java.lang.Double";
    public static final String Java_BYTE = "java.lang.Byte";
    public static final String Java_BOOLEAN = "java.lang.Boolean";
    public static final String Java_QNAME = "javax.xml.namespace.QName";
    public static final String Java_DATETIME = "java.util.Calendar";
    public static final String Java_DATE = "java.util.Date";
    public static final String Java_BYTE_ARRAY = "byte[]";
    /**
     * Same string as Java_BYTE_ARRAY, so both base64Binary and hexBinary map to byte[].
     */
    public static final String Java_HEX_BINARY = "byte[]";

    static {
        xmlTypes.add(XML_INT);
        xmlTypes.add(XML_FLOAT);
        xmlTypes.add(XML_DOUBLE);
        xmlTypes.add(XML_BYTE);
        xmlTypes.add(XML_DECIMAL);
        xmlTypes.add(XML_BOOLEAN);

        xmlTypes.add(XML_SHORT);
        xmlTypes.add(XML_LONG);
        xmlTypes.add(XML_BYTE_ARRAY);
        xmlTypes.add(XML_INTEGER);

        xmlTypes.add(XML_STRING);
        xmlTypes.add(XML_DATETIME);
        xmlTypes.add(XML_HEX_BINARY);
        xmlTypes.add(XML_QNAME);
        xmlTypes.add(XML_ARRAY);
        xmlTypes.add(XML_STRUCT);
        xmlTypes.add(XML_EXCEPTION);
        xmlTypes.add(XML_VOID);

        simpleTypes.put(XML_INT, Java_INT);
        simpleTypes.put(XML_FLOAT, Java_FLOAT);
        simpleTypes.put(XML_DOUBLE, Java_DOUBLE);
        simpleTypes.put(XML_BYTE, Java_BYTE);
        simpleTypes.put(XML_DECIMAL, Java_DECIMAL);
        simpleTypes.put(XML_BOOLEAN, Java_BOOLEAN);
        simpleTypes.put(XML_SHORT, Java_SHORT);
        simpleTypes.put(XML_LONG, Java_LONG);
        simpleTypes.put(XML_BYTE_ARRAY, Java_BYTE_ARRAY);
        simpleTypes.put(XML_INTEGER, Java_INTEGER);
        simpleTypes.put(XML_STRING, Java_STRING);
        simpleTypes.put(XML_DATETIME, Java_DATETIME);
        simpleTypes.put(XML_HEX_BINARY, Java_HEX_BINARY);
        simpleTypes.put(XML_QNAME, Java_QNAME);
    }

    /**
     * Copies the list into a new array on each call, so the names come in registration order and
     * changing the returned array leaves the registry unchanged.
     */
    public static String[] getXMLTypes() {
        return (String[]) xmlTypes.toArray(new String[0]);
    }

    public static boolean isSupportByXML(String xmlType) {
        String registeredName = isSupportByXML2(xmlType);
        if (registeredName != null)
            return true;
        else
            return false;
    }

    /**
     * Returns the registered spelling of a name matched ignoring case, either as given or with
     * "xsd:" prepended. For example, "INT" builds "xsd:INT", which matches "xsd:int", and "Struct"
     * matches "struct" directly. A null argument matches nothing and yields null.
     */
    public static String isSupportByXML2(String xmlType) {
        String xt = "xsd:" + xmlType;
        for(Iterator it = xmlTypes.iterator(); it.hasNext();) {
            String s = (String) it.next();
            if (s.equalsIgnoreCase(xmlType) ||
                s.equalsIgnoreCase(xt))
                return s;
        }
        return null;
    }

    /**
     * Exact, case-sensitive key lookup, so the caller must pass the canonical prefixed name such
     * as "xsd:int". "int" or "XSD:INT" return null.
     */
    public static String getJavaSimpleType(String xmlType) {
        return (String) simpleTypes.get(xmlType);
    }

    public static String getXmlShortName(String xmlname) {
        String registeredName = isSupportByXML2(xmlname);
        if (registeredName == null)
            return null;
        // Strips the word-and-colon prefix from the canonical spelling, so "DATETIME" resolves to
        // "xsd:dateTime" and comes back as "dateTime". "array" has no prefix and is returned as
        // is.
        return registeredName.replaceAll("\\w*:", "");
    }

    public static String getXmlTypeByJava(String javatype) {
        // Reverse search over the map's values. For "byte[]" two keys match, so the one returned
        // follows the HashMap's iteration order.
        for(Iterator it = simpleTypes.keySet().iterator(); it.hasNext();) {
            String keyxml = (String)it.next();
            String javaName = (String)simpleTypes.get(keyxml);
            if (javaName != null && javaName.equals(javatype))
                return keyxml;
        }
        // java.util.Date is not a value in the map, so it is checked after the search and shares
        // xsd:dateTime with Calendar.
        if (Java_DATE.equals(javatype) )
            return XML_DATETIME;
        return null;
    }
}
