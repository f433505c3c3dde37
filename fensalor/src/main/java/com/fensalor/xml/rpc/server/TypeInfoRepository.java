/*
 * A registry of WSDLTypeInfo entries keyed by XML QName, kept alongside a list of the namespace
 * URIs seen on insert. put and putAll feed both the map and the list; get, includeNamespace and
 * findQName4JavaType read them back. A separate flag records whether entries are configured with
 * Class objects, and it starts true.
 */
package com.fensalor.xml.rpc.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

public class TypeInfoRepository {

    private HashMap typeClasses = new HashMap();
    /**
     * Every put appends a namespace, so a namespace repeats once for each type registered in it.
     * Replacing a key leaves the earlier namespace entry in place, and clear is the only way to
     * empty the list.
     */
    private List nameSpaces = new ArrayList();
    private boolean hasClassObjects = true;

    public void put(QName qname, WSDLTypeInfo typeInfo) {
        typeClasses.put(qname, typeInfo);
        nameSpaces.add(qname.getNamespaceURI());
    }

    public void putAll(TypeInfoRepository tir) {
        typeClasses.putAll(tir.getAll());
        nameSpaces.addAll(tir.getNameSpaceList());
    }

    public List getNameSpaceList() {
        return nameSpaces;
    }

    public boolean includeNamespace(String ns) {
        return nameSpaces.contains(ns);
    }

    public int size() {
        return typeClasses.size();
    }

    /**
     * Returns the live map rather than a copy. putAll relies on this to copy another repository's
     * entries.
     */
    public Map getAll() {
        return typeClasses;
    }

    public WSDLTypeInfo get(QName qname) {
        Object obj = typeClasses.get(qname);
        if (obj != null) {
            return (WSDLTypeInfo) obj;
        }
        return null;
    }

    public Iterator getAllKeys() {
        return typeClasses.keySet().iterator();
    }

    public Iterator getAllValues() {
        return typeClasses.values().iterator();
    }

    public void clear() {
        typeClasses.clear();
        nameSpaces.clear();
    }

    public boolean hasClassObjectInTypeinfo() {
        return hasClassObjects;
    }

    public void classObjectConfigured(boolean config) {
        hasClassObjects = config;
    }

    /**
     * Scans every entry and returns the QName of the first one whose Java type name equals
     * javatype. Entries without a Java type name are skipped. HashMap iteration order decides
     * which QName wins when several entries match, and the method returns null when none match.
     */
    public QName findQName4JavaType(String javatype) {
        Iterator it = typeClasses.keySet().iterator();
        while (it.hasNext()) {
            QName name = (QName) it.next();
            WSDLTypeInfo typeInfo = (WSDLTypeInfo) typeClasses.get(name);
            if (typeInfo.getJavaTypeName() == null) {
                continue;
            } else {
                if (typeInfo.getJavaTypeName().equals(javatype))
                    return name;
            }
        }
        return null;
    }
}
