/*
 * Holds the static naming rules for generated WSDL: file, port, namespace, location, SOAP action
 * and XML type names, plus the fixed rpc/encoded binding settings. Each method depends only on its
 * arguments, except genSoapAction, which also consults GlobalCountString.
 */
package com.fensalor.xml.rpc.tools.wsgen;

import com.fensalor.xml.rpc.tools.util.GlobalCountString;
import com.fensalor.xml.soap.Namespace;

public class WSDLNamingConvention {

    public static String genWSDLFileName(String serviceName) {
        return serviceName + ".wsdl";
    }

    public static String genPortName(String endpointName) {
        // For example, "a.b.Calc" gives the port name "Calc_Port".
        String endpointShortName = tail(endpointName);
        return endpointShortName + "_Port";
    }

    public static String genNamespaceURI(String serviceName) {
        return "http://wsdlruntime.org/wsdl/" + serviceName;
    }

    public static Namespace genTypeNamespace(String portName, String endpointClassName) {
        // The class name becomes a path, so "a.b.Calc" ends the URI with "a/b/Calc". The port name
        // is paired with that URI in the Namespace.
        String uri = "http://wsdlruntime.org/type/"
                + endpointClassName.replace('.', '/');
        return new Namespace(portName, uri);
    }

    /** loaction of the wsdlService host address */
    public static String genLoaction(String server, String baseContext, String urlPattern) {
        // All three parts are required. A slash is inserted before baseContext and urlPattern only
        // when they lack one; for example, context "ws" and pattern "/calc" give "/ws/calc" after
        // the server name.
        if (server == null || baseContext == null || urlPattern == null)
            throw new IllegalArgumentException();
        String location = "http://" + server;
        if (baseContext.startsWith("/"))
            location = location + baseContext;
        else
            location = location + "/" + baseContext;
        if (urlPattern.startsWith("/"))
            location = location + urlPattern;
        else
            location = location + "/" + urlPattern;
        return location;
    }

    public static String genSoapAction(String methodName) {
        // A zero count keeps the bare method name; otherwise the count follows an underscore, so a
        // count of 2 for "echo" gives "echo_2".
        long num = GlobalCountString.count(methodName);
        if (num == 0)
            return methodName;
        return methodName + "_" + num;
    }

    public static String genUse() {
        return "encoded";        
    }
    
    public static String genEncodingStyle() {
        return "http://schemas.xmlsoap.org/soap/encoding/";
    }
    
    public static String genTransport() {
        return "http://schemas.xmlsoap.org/soap/http";
    }
    
    public static String genOperationStyle() {
        return "rpc";        
    }

    public static String genXMLTypeName(Class javaType) {
         // Arrays are named after their component with dots turned into underscores, so String[]
         // gives "ArrayOfJava_lang_String". Other classes keep their full name in the same form,
         // such as "java_lang_String".
         if (javaType.isArray()) {
            Class clazz = javaType.getComponentType();
            String className = clazz.getName();
            className = className.replace('.', '_');
            return "ArrayOf" + upcaseFirstChar(className);
        } else {
            String className = javaType.getName();
            className = className.replace('.', '_');
            return className;
        }        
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
