/*
 * Holds the name, parameters, return info and declared exceptions of one service operation, and
 * decides whether a reflected Java Method implements it. checkIsSame first matches names through
 * isWarpperNameOf, which also accepts a numeric suffix on the operation name, then compares the
 * parameter count and each parameter's type name. The count it uses is paramsNum, which only
 * setParamInfos keeps in step with paramInfos, so parameters should be set through that setter.
 */
package com.fensalor.xml.rpc.server;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.TypeHelper;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * 保存与某个SOAP请求相对应的方法（METHOD）的信息。每一个OperationInfo对应于服务接口中的一个方法
 * 定义，即每一个方法定义对应此接口的一个实例。
 */

public class OperationInfo {

  /**
   * 方法名字。
   */
  protected String operationName = null;
  /**
   * 输入参数的一个数组。
   */
  protected ParameterInfo[] paramInfos = new ParameterInfo[0];
  /**
   * 参数个数。
   */
  private int paramsNum = 0;
  /**
   * 方法的返回值信息。
   */
  protected ReturnInfo returnInfo = null;
  /**
   * 方法可以抛出异常的数组。
   */
  private String[] exceptions = new String[0];
  /**
   * 异常将要抛出的错误消息。
   */
  private static StringManager stringManager = StringManager.getManager(OperationInfo.class);
 
  /**
   * operation信息的默认的构造器。
   */
  public OperationInfo() {
  }

  /**
   * 返回operation 方法名称（Method名，不含参数部分）
   */
  public String getOperationName() {
    return operationName;
  }

  /**
   * 设置operation 方法名称（Method名，不含参数部分）
   */
  public void setOperationName(String operationName) {
    // A null name is refused because isWarpperNameOf, reached from checkIsSame, calls equals on
    // it.
    if (operationName == null) {
      throw new IllegalArgumentException(stringManager.get(
          "err.OperationInfo.setname"));
    }
    this.operationName = operationName;
  }

  /**
   * 返回ParmaterInfo的一个数组。
   */
  public ParameterInfo[] getParamInfos() {
    return paramInfos;
  }

  /**
   * 设置ParameterInfo的一个数组。
   */
  public void setParamInfos(ParameterInfo[] paramInfos) {
    // Null is stored as an empty array with a count of zero, so checkIsSame then matches only
    // methods without parameters.
    if (paramInfos == null) {
      this.paramInfos = new ParameterInfo[0];
      paramsNum = 0;
    }
    else {
      this.paramInfos = paramInfos;
      paramsNum = Array.getLength(paramInfos);
    }
  }

  /**
   * 返回ReturnInfo对象。
   */
  public ReturnInfo getReturnInfo() {
    return returnInfo;
  }

  /**
   * 设置ReturnInfo对象。
   */
  public void setReturnInfo(ReturnInfo returnInfo) {
    if (returnInfo == null) {
      throw new IllegalArgumentException("err.OperationInfo.setReturninfo");
    }
    this.returnInfo = returnInfo;
  }

  /**
   * 判断消息调用的方法是否与所给的Method一致。
   */
  public boolean checkIsSame(Method method) {
    if (method == null) {
      return false;
    }
    String name = method.getName();
    if (name == null) {
      return false;
    }
    if (isWarpperNameOf(getOperationName(), name)) {
      Class[] paramTypes = method.getParameterTypes();
      int len = Array.getLength(paramTypes);
      // A different parameter count rejects the method before any type is compared.
      if (len != paramsNum) {
        return false;
      }
      String jname, paratype;
      String xmlname, longname;
      int pos;
      for (int i = 0; i < len; i++) {
        // 判断参数类型是否一致。
        jname = paramInfos[i].getTypeInfo().getJavaTypeName();
        // Strips from the last '[' before comparing. "int[]" becomes "int" and "int[][]" becomes
        // "int[]". An array matches only an array parameter, whose component type name, in the
        // same bracket form, is compared instead.
        pos = jname.lastIndexOf('[');
        jname = pos < 0 ? jname : jname.substring(0, pos);
        paratype = paramTypes[i].getName();
        // Example: jname "int[]" gives pos 3 and jname "int"; a method parameter of type int[]
        // yields the component name "int", so the two match.
        if (pos > 0 && paramTypes[i].isArray()) {
          paratype = paramTypes[i].getComponentType().getTypeName();
        }
        else if (pos > 0) {
          return false;
        }

        if (!paratype.equals(jname)) {
          // 简单处理对于boolean=="java.lang.Boolean"和Boolean=="boolean"的判断
          xmlname = TypeHelper.isSupportByXML2(paratype);
          // The fallback maps the method's type name to an XML type and that back to a Java type
          // name, accepting the parameter only if the result equals jname; a type with no XML
          // mapping fails.
          if (xmlname != null) {
            longname = TypeHelper.getJavaSimpleType(xmlname);
            if (longname.equals(jname)) {
              continue;
            }
          }
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * 判断消息调用的方法与真实调用方法是否一致，考虑到方法Wrapper的情况
   * <p>
   * 例如:消息操作xxxx_1 对应java方法xxxx
   */
  public static boolean isWarpperNameOf(String warp, String pure) {
    // Example: "getQuote_1" against "getQuote" splits at the last underscore into head "getQuote"
    // and tail "1", which parses, so it matches; "getQuote_x" does not.
    if (warp.equals(pure)) {
      return true;
    }
    int p = warp.lastIndexOf('_');
    // No underscore, or one only at index 0 as in "_1", means there is no wrapper suffix.
    if (p <= 0) {
      return false;
    }
    String head = warp.substring(0, p);
    String tail = warp.substring(p + 1);

    if (head.equals(pure)) {
      try {
        // An empty tail, as in "foo_", also fails to parse and so does not match.
        Integer.parseInt(tail);
        return true;
      }
      catch (NumberFormatException nfe) {
        return false;
      }
    }
    return false;
  }

  /**
   * 方法信息转为字符串。
   */
  public String toString() {
    // Parameters are not printed; an unset returnInfo shows as null and each exception name is
    // followed by a tab.
    StringBuffer sb = new StringBuffer();
    sb.append("\nOperationInfo: \n");
    sb.append(" operationName: ");
    sb.append(operationName);
    sb.append("\n returnType: ");
    sb.append(returnInfo);

    sb.append("\n exceptions:");
    for (int i = 0; i < exceptions.length; i++) {
      sb.append(exceptions[i]);
      sb.append("\t");
    }
    sb.append("\n");
    return sb.toString();
  }

  /**
   * Returns exceptions.
   * @return String[]
   */
  public String[] getExceptions() {
    return exceptions;
  }

  /**
   * Sets the exceptions.
   * @param exceptions The exceptions to set
   */
  public void setExceptions(String[] exceptions) {
    // Null becomes an empty array, so toString can loop over it without a check.
    if (exceptions != null) {
      this.exceptions = exceptions;
    }
    else {
      this.exceptions = new String[0];
    }
  }
}
