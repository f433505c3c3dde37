package com.fensalor.xml.rpc.server;

/**
 * 元素信息：一个名字加一个类型，是ParameterInfo, ReturnInfo, MemberInfo的基类。
 */
public class ElementInfo {

    /**
     * 元素名字。
     */
    protected String name = null;
    /**
     * 元素的类型信息。
     */
    protected TypeInfo typeInfo = null;

    public ElementInfo() {
    }

    public ElementInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TypeInfo getTypeInfo() {
        return typeInfo;
    }

    public void setTypeInfo(TypeInfo typeInfo) {
        this.typeInfo = typeInfo;
    }

    /**
     * Prints the name and the type's Java name only: the type's members are left out, since a
     * type graph can refer to itself.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getClass().getName());
        sb.append(": name: ");
        sb.append(getName());
        sb.append("; type: ");
        sb.append(typeInfo == null ? null : typeInfo.getJavaTypeName());
        sb.append("\n");
        return sb.toString();
    }
}
