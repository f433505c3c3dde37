package com.fensalor.xml.rpc.mapping;

import com.fensalor.xml.soap.Namespace;

/**
 * 映射相关常量
 */
public interface MappingConstants
{
    /**
     * Style and use values are compared with equals, case-sensitively, by the Java2XML setters and
     * by XML2Java.
     */
    public static String STYLE_RPC = "rpc";
    public static String STYLE_DOCUMENT = "document";
    public static String USE_ENCODED = "encoded";
    public static String USE_LITERAL = "literal";
    public static String METHOD_PREFIX = "method";//RPC STYLE 调用方法的命名空间前缀
    public static Namespace NS_SOAP_ENC = new Namespace(
            "SOAP-ENC", "http://schemas.xmlsoap.org/soap/encoding/");


    public static String FensalorNSURI = "http://www.fensalor.com/xml/rpc/schema";
    public static String EXCEPTION_LOCALNAME = "message";//用户定义异常的LOCALNAME
    public static String EXCEPTION_PREFIX = "exception";//用户定义异常的prefix
    /**
     * The prefix in this fault code must stay equal to FensalorPrefix and to the "Fensalor" prefix
     * declared on the envelope.
     */
    public static String FensalorFAULT_CODE = "Fensalor:UserDefined";//用户定义异常的faultcode
    public static String FensalorPrefix = "Fensalor";

    String JAXRPC_RPC_URI =
            "http://www.w3.org/2001/09/soap-rpc";
    String JAXRPC_ENV_URI =
            "http://www.w3.org/2001/09/soap-envelope";

    String XSD_URI = "http://www.w3.org/2001/XMLSchema";
    String XSI_URI = "http://www.w3.org/2001/XMLSchema-instance";

    /**
     * Java2XML builds messages only for SOAP_VER_1_1.
     */
    String SOAP_VER_1_1 = "1.1";
    String SOAP_VER_1_2 = "1.2";
}
