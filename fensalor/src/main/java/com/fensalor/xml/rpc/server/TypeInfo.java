/*
 * Describes a Java type for the RPC runtime: a Java type name, an optional Class, and an ordered
 * list of MemberInfo entries that callers look up by name. Lookup and deletion scan the list from
 * the start and compare names with equals, so the first member with a matching name wins. setValue
 * turns this object into a copy of another TypeInfo, replacing its name, class and members.
 */
package com.fensalor.xml.rpc.server;

import java.util.ArrayList;

/**
 * The JAX-RPC runtime element representing a type element.
 */
public class TypeInfo {

    protected String javaTypeName = null;
    protected Class typeclass = null;
    /**
     * A raw list that holds only MemberInfo objects. getMemberInfoList returns this live list, so
     * a caller who changes it changes this type.
     */
    protected ArrayList memberInfo = new ArrayList();

    public MemberInfo[] getMemberInfos() {
        return (MemberInfo[]) memberInfo.toArray(new MemberInfo[0]);
    };

    public ArrayList getMemberInfoList() {
        return memberInfo;
    };

    /**
     * Removes at most one member, the first whose name matches. A null name, or no match, leaves
     * the list unchanged.
     */
    public void deleteMemberInfo(String memberName) {
        if (memberName == null)
            return;
        int len = memberInfo.size();
        MemberInfo mem = null;
        int i = 0;
        for (i = 0; i < len; i++) {
            mem = (MemberInfo) memberInfo.get(i);
            if (mem.getName().equals(memberName) == true)
                break;
            mem = null;
        }
        // When no member matches, the loop runs to the end, so mem is null and i equals len, and
        // nothing is removed.
        if (mem != null && i < len)
            memberInfo.remove(i);
    }

    public MemberInfo getMemberInfo(String memberName) {
        if (memberName == null)
            return null;
        int len = memberInfo.size();
        for (int i = 0; i < len; i++) {
            MemberInfo m = (MemberInfo) memberInfo.get(i);
            if (m.getName().equals(memberName) == true)
                return m;
        }
        return null;
    }

    public void addMemberInfo(MemberInfo info) {
        memberInfo.add(info);
    }

    public String getJavaTypeName() {
        return javaTypeName;
    }

    public void setJavaTypeName(String javaTypeName) {
        this.javaTypeName = javaTypeName;
    }

    public Class getTypeclass() {
        return typeclass;
    }

    public void setTypeclass(Class typeclass) {
        this.typeclass = typeclass;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("TypeInfo: \n");
        sb.append("; javaTypeName: ");
        sb.append(javaTypeName);
        sb.append("; TypeClass: ");
        sb.append(typeclass);
        sb.append("\n");
        sb.append("\tMemberInfos: \n");
        // getMemberInfos builds a new array on each call, so each pass of this loop copies the
        // list twice.
        for (int i = 0; i < this.getMemberInfos().length; i++) {
            sb.append("\t\t" + this.getMemberInfos()[i]);
        }
        sb.append("\n");
        return sb.toString();
    }

    public void setValue(TypeInfo value) {
        this.setTypeclass(value.getTypeclass());
        this.setJavaTypeName(value.getJavaTypeName());
        // Clearing first makes this a replace rather than an append. addAll copies references, so
        // the MemberInfo objects themselves are shared with value.
        this.memberInfo.clear();
        memberInfo.addAll(value.getMemberInfoList());
    }
}
