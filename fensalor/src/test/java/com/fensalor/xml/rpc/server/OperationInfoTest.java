/*
 * Checks that OperationInfo.checkIsSame compares a declared array type with the method parameter
 * exactly: String[] does not match a String parameter, and String[][] matches String[][].
 */
package com.fensalor.xml.rpc.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A parameter declared as an array matches only a method parameter that is that array.
 */
public class OperationInfoTest {

    public interface Names {
        void put(String name);
        void put(String[][] names);
    }

    /**
     * One-parameter put operation with only the parameter's Java type name set.
     */
    private static OperationInfo put(String javaType) {
        WSDLTypeInfo type = new WSDLTypeInfo();
        type.setJavaTypeName(javaType);
        ParameterInfo param = new ParameterInfo("names");
        param.setTypeInfo(type);
        OperationInfo info = new OperationInfo();
        info.setOperationName("put");
        info.setParamInfos(new ParameterInfo[] {param});
        return info;
    }

    @Test
    public void arrayParameterMatchesOnlyItsArray() throws Exception {
        assertFalse(put("java.lang.String[]").checkIsSame(Names.class.getMethod("put", String.class)));
        assertTrue(put("java.lang.String[][]").checkIsSame(Names.class.getMethod("put", String[][].class)));
    }
}
