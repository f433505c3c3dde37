/*
 * Describes an array member; getName() returns the fixed name "array".
 */
package com.fensalor.xml.rpc.server;

/**
 * 封装Array类型的成员信息。
 */
public class ArrayMemberInfo extends MemberInfo {
  public ArrayMemberInfo() {
    super();
  }

  public String getName() {
    return "array";
  }

}
