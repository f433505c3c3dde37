/*
 * Holds only static QName constants built from four namespace URIs; the private constructor keeps
 * the class from being instantiated.
 */
package com.fensalor.xml.ws.util;

import javax.xml.namespace.QName;

/**
 * Names of the WSDL 1.1, SOAP binding and XML Schema elements the runtime looks for.
 */
public final class WSDLConstants {

    private static final String NS_WSDL = "http://schemas.xmlsoap.org/wsdl/";

    private static final String NS_SOAP = "http://schemas.xmlsoap.org/wsdl/soap/";

    /**
     * The WSDL 1.1 binding namespace for SOAP 1.2, kept separate so that a soap12:address can be
     * recognised as well as a soap:address.
     */
    private static final String NS_SOAP12 = "http://schemas.xmlsoap.org/wsdl/soap12/";

    private static final String NS_XSD = "http://www.w3.org/2001/XMLSchema";

    public static final QName QNAME_DEFINITIONS = new QName(NS_WSDL, "definitions");

    public static final QName QNAME_TYPES = new QName(NS_WSDL, "types");

    public static final QName QNAME_SERVICE = new QName(NS_WSDL, "service");

    public static final QName QNAME_PORT = new QName(NS_WSDL, "port");

    /**
     * The WSDL import element points at another document through its location attribute.
     */
    public static final QName QNAME_IMPORT = new QName(NS_WSDL, "import");

    /**
     * In both SOAP namespaces, the address element's location attribute carries the endpoint URL
     * of a port.
     */
    public static final QName QNAME_SOAP_ADDRESS = new QName(NS_SOAP, "address");

    public static final QName QNAME_SOAP12_ADDRESS = new QName(NS_SOAP12, "address");

    public static final QName QNAME_SCHEMA = new QName(NS_XSD, "schema");

    /**
     * Schema import, include and redefine each name another schema document in a schemaLocation
     * attribute.
     */
    public static final QName QNAME_SCHEMA_IMPORT = new QName(NS_XSD, "import");

    public static final QName QNAME_SCHEMA_INCLUDE = new QName(NS_XSD, "include");

    public static final QName QNAME_SCHEMA_REDEFINE = new QName(NS_XSD, "redefine");

    private WSDLConstants() {
    }
}
