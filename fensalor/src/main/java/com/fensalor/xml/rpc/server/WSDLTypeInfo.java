/*
 * A TypeInfo that also carries an XML schema type name and a namespace binding; the binding
 * defaults to XML Schema under the prefix ns. setXmlTypeName accepts only names that TypeHelper
 * reports as supported. Equality and hashing use only the XML and Java type names, so the members,
 * class and namespace play no part in them.
 */
package com.fensalor.xml.rpc.server;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.TypeHelper;
import com.fensalor.xml.soap.Namespace;

import java.util.Objects;

/**
 * The JAX-RPC runtime element representing a type element.
 */
public class WSDLTypeInfo extends TypeInfo {

    private String xmlTypeName = null;
    private static StringManager sm = StringManager
            .getManager(WSDLTypeInfo.class);
    private Namespace namespace = new Namespace("ns",
            "http://www.w3.org/2001/XMLSchema");

    public String getXmlTypeName() {
        return xmlTypeName;
    }

    public void setXmlTypeName(String xmlTypeName) {
        // The check runs before assignment, so a rejected name leaves the previous value in place.
        if (!TypeHelper.isSupportByXML(xmlTypeName))
            throw new IllegalArgumentException(sm.get(
                    "err.wsdltypeino.setXmlTypeName", xmlTypeName));
        this.xmlTypeName = xmlTypeName;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    public void setNamespace(Namespace namespace) {
        this.namespace = namespace;
    }

    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj instanceof WSDLTypeInfo) {
            WSDLTypeInfo ti = (WSDLTypeInfo) obj;
            // Objects.equals treats two nulls as equal, so two instances with neither name set
            // compare equal.
            if (Objects.equals(ti.getXmlTypeName(), this.xmlTypeName)
                    && Objects.equals(ti.getJavaTypeName(), this.javaTypeName))
                return true;
            return false;
        }
        return false;
    }

    public int hashCode() {
        // Returning 0 whenever either name is null keeps hashCode consistent with equals, which
        // may equate objects whose names are null.
        if (this.javaTypeName == null || xmlTypeName == null)
            return 0;
        else
            return this.getJavaTypeName().hashCode()
                    + this.getXmlTypeName().hashCode();
    }
}
