/*
 * Derives generated class names for one endpoint. The constructor keeps only the text after the
 * last dot of the endpoint name, and the tie and stub names append fixed suffixes to that. The
 * static helpers build service-factory and parameter names from their own arguments.
 */
package com.fensalor.xml.rpc.tools.wsgen;

public class NamingConvention {
    private String endpointShortName = null;
    public static final String STUB_SUF = "_Stub";
    public static final String TIE_SUF = "_Tie";
    public static final String SERVICE_SUF = "_Service";
    /**
     * Composed from SERVICE_SUF, so it reads "_Service_Impl".
     */
    public static final String SERVICE_IMPL_SUF = SERVICE_SUF + "_Impl";

    public NamingConvention(String endpointName) {
        // For example, "a.b.Calc" gives "Calc", so genTieName returns "Calc_Tie". A name without a
        // dot is kept whole, and a null name stays null.
        endpointShortName = tail(endpointName);
    }

    public String genTieName() {
        return endpointShortName + TIE_SUF;
    }

    public String genStubName() {
        return endpointShortName + STUB_SUF;
    }

    public static String genStubFactoryName(String serviceName) {
        return upcaseFirstChar(serviceName) + SERVICE_SUF;
    }

    public static String genStubFactoryImplName(String serviceName) {
        return upcaseFirstChar(serviceName) + SERVICE_IMPL_SUF;
    }

    public static String genParameterName(String methodName, int i) {
        // For example, "add" with position 1 gives "add_prmt_1".
        return methodName + "_prmt_" + i;
    }

    private static String upcaseFirstChar(String str) {
        if (str == null)
            return null;
        if (str.equals(""))
            return "";
        char c = Character.toUpperCase(str.charAt(0));
        return c + str.substring(1);
    }
    
    private static String tail(String s) {
        if ( s == null )
            return null;
        int i = s.lastIndexOf('.');       
        if ( i != -1) {
            return s.substring(i + 1);           
        } else {
            return s;
        }       
    }
}
