/*
 * Turns an endpoint interface into WSDL operation descriptions by reflection. buildOperationInfo
 * describes each public method from getMethods: its return type, its parameters and its checked
 * application exceptions. build maps each Java type to a WSDLTypeInfo, recursing into array
 * components and into the public fields and bean properties of value types. Array, value and
 * exception types are cached in the caller's TypeInfoRepository under a QName of the type
 * namespace URI and a name derived from the class. A type met again is therefore reused rather
 * than rebuilt, and the repository ends up holding the complex types reached from the endpoint.
 */
package com.fensalor.xml.rpc.tools.wsgen;

import com.fensalor.xml.rpc.server.ArrayMemberInfo;
import com.fensalor.xml.rpc.server.ParameterInfo;
import com.fensalor.xml.rpc.server.ReturnInfo;
import com.fensalor.xml.rpc.server.TypeInfoRepository;
import com.fensalor.xml.rpc.server.ValueTypeMemberInfo;
import com.fensalor.xml.rpc.server.WSDLOperationInfo;
import com.fensalor.xml.rpc.server.WSDLTypeInfo;
import com.fensalor.xml.soap.Namespace;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;

import javax.xml.namespace.QName;
import javax.xml.rpc.holders.Holder;

/**
 * Builds WSDL operation and type descriptions from endpoint classes by reflection.
 */
public class TypeBuilder {

    public static WSDLOperationInfo[] buildOperationInfo(Class endpoint, String namespaceURI,
                                                         TypeInfoRepository repository) {

        // The type namespace comes from the endpoint class name and is shared by every operation
        // of this endpoint.
        String portName = WSDLNamingConvention.genPortName(endpoint.getName());
        Namespace typeNamespace = WSDLNamingConvention.genTypeNamespace(
                portName, endpoint.getName());

        Method[] methods = endpoint.getMethods();

        // There is one entry per method, in getMethods order, which the reflection API does not
        // fix.
        WSDLOperationInfo[] operationInfos = new WSDLOperationInfo[methods.length];
        for (int j = 0; j < methods.length; j++) {
            Method method = methods[j];
            WSDLOperationInfo oi = buildOperationInfo(method, namespaceURI, typeNamespace, repository);           
            operationInfos[j] = oi;
        }
        return operationInfos;
    }

    private static WSDLOperationInfo buildOperationInfo(Method mth, String namespaceURI,
                                              Namespace typeNamespace,
                                              TypeInfoRepository repository) {

        WSDLOperationInfo oi = new WSDLOperationInfo();
        oi.setOperationName(mth.getName());

        ReturnInfo returnInfo = new ReturnInfo();
        Class retClass = mth.getReturnType();
        returnInfo.setTypeInfo(build(retClass, typeNamespace, repository));
        oi.setReturnInfo(returnInfo);

        Class[] params = mth.getParameterTypes();
        ParameterInfo[] pis = new ParameterInfo[params.length];
        for (int j = 0; j < params.length; j++) {
            Class paramClass = params[j];
            ParameterInfo pi = new ParameterInfo();
            pi.setName(NamingConvention.genParameterName(mth.getName(), j));
            pi.setTypeInfo(build(paramClass, typeNamespace, repository));
            // Holder parameters are flagged, but their type info is still built from the Holder
            // class itself.
            if (Holder.class.isAssignableFrom(paramClass))
                pi.setHolder(true);
            else
                pi.setHolder(false);
            pis[j] = pi;
        }
        oi.setParamInfos(pis);

        Class[] exces = mth.getExceptionTypes();
        ArrayList exceArrayList = new ArrayList();
        for (int i = 0; i < exces.length; i++) {
            Class exce = exces[i];
            // Only checked application exceptions are kept. Subclasses of RuntimeException or
            // RemoteException, and any Throwable that is not an Exception, are left out of the
            // operation's exception list.
            if (Exception.class.isAssignableFrom(exce)
                    && !RuntimeException.class.isAssignableFrom(exce)
                    && !RemoteException.class.isAssignableFrom(exce)) {
                WSDLTypeInfo type = null;
                String localPart = WSDLNamingConvention.genXMLTypeName(exce);
                QName qname = new QName(typeNamespace.getURI(), localPart);
                if (repository != null)
                    type = repository.get(qname);
                // An exception type is built once per repository, and a later method declaring the
                // same exception reuses the cached entry. With a null repository it is built again
                // for each method.
                if (type == null) {
                    type = new WSDLTypeInfo();
                    type.setNamespace(typeNamespace);
                    type.setJavaTypeName(exce.getName());
                    type.setTypeclass(exce);
                    type.setXmlTypeName("exception");
                    boolean hasStructor = false;
                    // A public constructor taking one String gives the exception a single "msg"
                    // member typed xsd:string; otherwise the type has no members. getConstructor
                    // throws instead of returning null, so the catch is what handles a missing
                    // constructor.
                    try {
                        Class[] paramTypes = new Class[1];
                        paramTypes[0] = String.class;
                        Constructor constructor = exce.getConstructor(paramTypes);
                        if (constructor != null)
                            hasStructor = true;
                    } catch (NoSuchMethodException e) {
                        // Do nothing .
                    }
                    if (hasStructor) {
                        ValueTypeMemberInfo mi = new ValueTypeMemberInfo();
                        mi.setName("msg");
                        WSDLTypeInfo ti = new WSDLTypeInfo();
                        ti.setJavaTypeName("java.lang.String");
                        ti.setXmlTypeName("xsd:string");
                        mi.setTypeInfo(ti);
                        type.addMemberInfo(mi);
                    }
                    if (repository != null)
                        repository.put(qname, type);
                }
                // The name is recorded even when the type came from the repository, so each
                // operation lists all of its own qualifying exceptions in declaration order.
                exceArrayList.add(exce.getName());
            }
        }
        String[] exceptions = new String[exceArrayList.size()];
        for (int i = 0; i < exceptions.length; i++)
            exceptions[i] = (String) exceArrayList.get(i);
        oi.setExceptions(exceptions);

        // Every operation gets the same rpc style and encoded use; only the SOAP action varies, by
        // method name.
        oi.setEncodingStyle(WSDLNamingConvention.genEncodingStyle());
        oi.setOperationStyle(WSDLNamingConvention.genOperationStyle());
        oi.setUse(WSDLNamingConvention.genUse());
        oi.setNamespaceURI(namespaceURI);
        oi.setSoapAction(WSDLNamingConvention.genSoapAction(mth.getName()));

        return oi;

    }

    /**
     * Returns the repository's entry for this type's QName when there is one. Otherwise, arrays
     * and value types are built and stored. Any other type gets its XML type name from
     * JavaTypeHelper and is not stored, so it is rebuilt on each call.
     */
    public static WSDLTypeInfo build(Class javaType, Namespace typeNamespace,
                                     TypeInfoRepository repository) {

        WSDLTypeInfo type = null;
        String localPart = WSDLNamingConvention.genXMLTypeName(javaType);
        QName qname = new QName(typeNamespace.getURI(), localPart);
        if (repository != null) {
            type = repository.get(qname);
        }
        if (type == null) {
            type = new WSDLTypeInfo();
            type.setJavaTypeName(javaType.getName());
            type.setNamespace(typeNamespace);
            if (javaType.isArray()) {
                // An array holds one member typed by its component, built recursively. For
                // example, int[][] gives an array entry whose member is the int[] entry, whose own
                // member describes int.
                ArrayMemberInfo member = new ArrayMemberInfo();
                Class arryType = javaType.getComponentType();
                member.setTypeInfo(build(arryType, typeNamespace, repository));
                // Class.getName for arrays yields descriptor forms such as "[I", so the Java name
                // is rebuilt as the component name followed by "[]".
                type.setJavaTypeName(arryType.getName() + "[]");
                type.setXmlTypeName("array");
                type.setTypeclass(javaType);
                type.addMemberInfo(member);
                // The array entry is stored only after its component is built, so it cannot be
                // found while that component is being built.
                if (repository != null)
                    repository.put(qname, type);
            } else if (JavaTypeHelper.isValueType(javaType)) {
                // buildValueType may already have stored this same object under this same QName;
                // the put below stores it again and changes nothing.
                type = buildValueType(javaType, typeNamespace, repository);
                type.setJavaTypeName(javaType.getName());
                type.setXmlTypeName("struct");
                if (repository != null)
                    repository.put(qname, type);
            } else {
                type.setXmlTypeName(JavaTypeHelper.getXMLTypeName(javaType));
            }
        }
        return type;
    }

    /**
     * Describes a value type as a struct made of its public fields followed by its bean
     * properties. A property whose name matches a public field is skipped, so each member name
     * appears once.
     */
    private static WSDLTypeInfo buildValueType(Class javaType,
                                         Namespace namespace,
                                         TypeInfoRepository repository) {

        WSDLTypeInfo type = null;

        HashSet fieldNames = new HashSet();
        QName qname = new QName(namespace.getURI(), namespace.getPrefix());
        if (repository != null) {
            type = repository.get(qname);
        }
        if (type == null) {
            type = new WSDLTypeInfo();
            type.setNamespace(namespace);
            type.setJavaTypeName(javaType.getName());
            type.setTypeclass(javaType);
            // Registered before its members are built, so a member type that refers back to this
            // class finds it instead of building it again.
            if (repository != null)
                repository.put(new QName(namespace.getURI(), WSDLNamingConvention.genXMLTypeName(javaType)), type);

            // java fields as value type member
            Field[] flds = javaType.getFields();
            for (int i = 0; i < flds.length; i++) {
                Field fld = flds[i];
                String name = fld.getName();
                Class fldType = fld.getType();
                ValueTypeMemberInfo member = new ValueTypeMemberInfo();
                member.setField(true);
                member.setName(name);
                // A field of the class's own type points back to the entry under construction
                // instead of recursing.
                if (fldType.equals(javaType)) {
                    member.setTypeInfo(type);
                } else {
                    member.setTypeInfo(build(fldType, namespace, repository));
                }
                type.addMemberInfo(member);
                fieldNames.add(name);
            }

            // java get/set property as value type member
            BeanInfo bi = null;
            try {
                bi = Introspector.getBeanInfo(javaType);
            } catch (IntrospectionException e) {
                // An introspection failure becomes an unchecked IllegalStateException that keeps
                // only the message.
                throw new java.lang.IllegalStateException(e.getMessage());
            }
            if (bi != null) {
                PropertyDescriptor[] propDescs = bi.getPropertyDescriptors();
                for (int j = 0; j < propDescs.length; j++) {
                    PropertyDescriptor propDesc = propDescs[j];
                    String name = propDesc.getName();
                    if (!fieldNames.contains(name)) {
                        Class propType = propDesc.getPropertyType();
                        // Class-typed properties are skipped, which drops the "class" property
                        // reported for getClass(), and so are indexed-only ones, which have no type.
                        if (propType != null && !propType.equals(Class.class)) {
                            ValueTypeMemberInfo member = new ValueTypeMemberInfo();
                            member.setField(false);
                            member.setName(name);
                            // As with fields, a property of the class's own type refers back to
                            // the entry under construction.
                            if (propType.equals(javaType)) {
                                member.setTypeInfo(type);
                            } else {
                                member.setTypeInfo(build(propType, namespace, repository));
                            }
                            type.addMemberInfo(member);
                        }
                    }
                }
            }
        }
        return type;
    }
}
