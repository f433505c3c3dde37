/*
 * Namespace URIs for XML Schema, WSDL, its SOAP binding, schema instance, SOAP encoding and the
 * SOAP HTTP transport, used for schema elements, SOAP extension names and the binding transport.
 */
package com.fensalor.xml.wsdl;

public class WSDLConstants {
    public static final String XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
    public static final String WSDL_SCHEMA= "http://schemas.xmlsoap.org/wsdl/";
    public static final String SOAP_SCHEMA= "http://schemas.xmlsoap.org/wsdl/soap/";
    public static final String INSTANCE_SCHEMA = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String ENCODING_SCHEMA = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String SOAP_TRANSPORT = "http://schemas.xmlsoap.org/soap/http";
}
