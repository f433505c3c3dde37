/*
 * Decides which Java types the RPC tools accept and maps them to XML schema type names. A fixed
 * table covers primitives, their wrappers, String, QName, and date and big number types. Arrays
 * are judged by their element type. Other classes qualify as value types when they are not Remote,
 * have a public no-argument constructor, and all their public fields and bean properties are
 * supported in turn. The recursive check shares a static set of classes under way, guarded by
 * synchronizing isSupportedByRPC.
 */
package com.fensalor.xml.rpc.tools.wsgen;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Hashtable;

import javax.xml.rpc.holders.Holder;

public class JavaTypeHelper {

    /**
     * These are the names Class.getName returns, which for primitives and void is the keyword, so
     * they can key the table directly.
     */
    public static final String JAVA_INT = "int";
    public static final String JAVA_LONG = "long";
    public static final String JAVA_BYTE = "byte";
    public static final String JAVA_FLOAT = "float";
    public static final String JAVA_SHORT = "short";
    public static final String JAVA_DOUBLE = "double";
    public static final String JAVA_BOOLEAN = "boolean";
    public static final String JAVA_DATE = "java.util.Date";
    public static final String JAVA_STRING = "java.lang.String";
    public static final String JAVA_INTEGER = "java.lang.Integer";
    public static final String JAVA_CALENDAR = "java.util.Calendar";
    public static final String JAVA_BIGINTEGER = "java.math.BigInteger";
    public static final String JAVA_BIGDECIMAL = "java.math.BigDecimal";
    public static final String JAVA_VOID = "void";
    public static final String JAVA_QNAME = "javax.xml.namespace.QName";

    public static final String JAVA_WRAPER_BYTE = "java.lang.Byte";
    public static final String JAVA_WRAPER_FLOAT = "java.lang.Float";
    public static final String JAVA_WRAPER_SHORT = "java.lang.Short";
    public static final String JAVA_WRAPER_DOUBLE = "java.lang.Double";
    public static final String JAVA_WRAPER_LONG = "java.lang.Long";
    public static final String JAVA_WRAPER_BOOLEAN = "java.lang.Boolean";
    
    /**
     * Maps those names to XML type names; it is filled once in the static block and only read
     * afterwards.
     */
    private static Hashtable types;

    /**
     * Classes whose value type check is under way; meeting one again inside its own check counts
     * as supported, so types that refer to each other are checked once each.
     */
    private static HashSet checking = new HashSet();
    
    static 
    {
         types = new Hashtable();
         types.put(JAVA_INT, "xsd:int");
         types.put(JAVA_LONG, "xsd:long");
         types.put(JAVA_BYTE, "xsd:byte");
         types.put(JAVA_FLOAT, "xsd:float");
         types.put(JAVA_SHORT, "xsd:short");
         types.put(JAVA_DOUBLE, "xsd:double");
         types.put(JAVA_BOOLEAN, "xsd:boolean");
         types.put(JAVA_WRAPER_LONG, "xsd:long");
         types.put(JAVA_WRAPER_BYTE, "xsd:byte");
         types.put(JAVA_WRAPER_FLOAT, "xsd:float");
         types.put(JAVA_WRAPER_SHORT, "xsd:short");
         types.put(JAVA_WRAPER_DOUBLE, "xsd:double");
         types.put(JAVA_WRAPER_BOOLEAN, "xsd:boolean");
         types.put(JAVA_VOID, "Void");
         types.put(JAVA_QNAME, "xsd:QName");
         types.put(JAVA_STRING, "xsd:string");
         types.put(JAVA_INTEGER, "xsd:int");
         types.put(JAVA_DATE, "xsd:dateTime");
         types.put(JAVA_CALENDAR, "xsd:dateTime");
         types.put(JAVA_BIGINTEGER, "xsd:integer");
         types.put(JAVA_BIGDECIMAL, "xsd:decimal");
    }
    
    /**
     * Synchronized because each call may add to and remove from the shared checking set. A table
     * hit returns at once, and an array recurses on its component type. Otherwise the class is
     * marked as under way, and the finally block unmarks it so the set ends each top-level call as
     * it began. E.g. with A having a field of type B and B a property of type A: checking A marks
     * A, checking B marks B, meeting A again returns true, and both pass.
     */
    public static synchronized boolean isSupportedByRPC(Class clazz)
    {
        String typeName = clazz.getName();
        if(types.containsKey(typeName))
        {
            return true;
        }
        if(clazz.isArray())
        {
            Class compType = clazz.getComponentType();
            return isSupportedByRPC(compType);
        } else
        {
            if(!checking.add(clazz))
            {
                return true;
            }
            try
            {
                return isValueType(clazz);
            }
            finally
            {
                checking.remove(clazz);
            }
        }
    }
    
    /**
     * A value type is not in the table, does not implement Remote, has a public no-argument
     * constructor, and has only supported public fields and bean properties. A field or property
     * of this class, or of a class whose check is under way, is not checked again.
     */
    public static boolean isValueType(Class clazz)
    {
        if(types.get(clazz.getName()) != null)
        {
            return false;
        }
        if(Remote.class.isAssignableFrom(clazz))
        {
            return false;
        }
        try
        {
            // A null parameter-type array is treated as empty, so this asks for the public
            // no-argument constructor. Interfaces and classes lacking one are rejected.
            clazz.getConstructor(null);
        }
        catch(NoSuchMethodException e)
        {
            return false;
        }
        Field flds[] = clazz.getFields();
        for(int i = 0; i < flds.length; i++)
        {
            Field fld = flds[i];
            Class fldType = fld.getType();
            // A field of the class's own type is skipped so the class is not checked against
            // itself.
            if(!fldType.equals(clazz) && !isSupportedByRPC(fldType))
            {
                return false;
            }
        }

        BeanInfo bi = null;
        try
        {
            // Bean properties include inherited ones, such as the class property that comes from
            // Object's getClass. That is why Class-typed properties are skipped below.
            bi = Introspector.getBeanInfo(clazz);
        } catch(IntrospectionException e)
        {
            // The checked IntrospectionException becomes an unchecked one that carries only its
            // message.
            throw new IllegalStateException(e.getMessage());
        }
        if(bi != null)
        {
            PropertyDescriptor propDescs[] = bi.getPropertyDescriptors();
            for(int j = 0; j < propDescs.length; j++)
            {
                PropertyDescriptor propDesc = propDescs[j];
                Class propType = propDesc.getPropertyType();
                // propType is null for a property that has only indexed accessors, so such a
                // property is not checked.
                if(propType != null && !propType.equals(Class.class) && !propType.equals(clazz) && !isSupportedByRPC(propType))
                {
                    return false;
                }
            }

        }
        return true;
    }

    /**
     * Table types return their mapped name. A byte[] or Byte[] gives "xsd:base64Binary", another
     * array of supported types gives "array", and any other value type gives "struct". Anything else
     * throws IllegalArgumentException.
     */
    public static String getXMLTypeName(Class javaType)
    {
        
        String xmlType = (String)types.get(javaType.getName());
        
        if(xmlType == null)
        {
            if(javaType.isArray())
            {
                Class arrayType = javaType.getComponentType();
                String arrayTypeName = arrayType.getName();
                // byte and Byte elements are tested before general support, so byte[] gives
                // base64Binary rather than array. E.g. int[][] has component int[], which is
                // supported through its int elements, so the result is array.
                if(arrayTypeName.equals(JAVA_BYTE) || arrayTypeName.equals(JAVA_WRAPER_BYTE))
                {
                    xmlType = "xsd:base64Binary";
                } else
                {
                    if(!isSupportedByRPC(arrayType))
                    {
                        throw new IllegalArgumentException((new StringBuffer()).append("The class ").append(javaType.getName()).append(" is not supported.").toString());
                    }
                    xmlType = "array";
                }
            }else
            {
                // Non-array classes go to isValueType directly, so the under-way set is not
                // consulted for this class itself.
                if(!isValueType(javaType))
                {
                    throw new IllegalArgumentException((new StringBuffer()).append("The class ").append(javaType.getName()).append(" is not supported.").toString());
                }
                xmlType = "struct";
            }
        }
        return xmlType;
    }
    /**
     * True for Holder itself and for every class or interface assignable to it.
     */
    public static boolean isHolder(Class javaType) {
        if(Holder.class.isAssignableFrom(javaType)) {
            return true;
        }        
        return false;
    }
}
