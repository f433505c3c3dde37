/*
 * Shared names and qualified names for SOAP encoding: reference and id attributes, the SOAP 1.1
 * and 1.2 envelope namespaces with their Body element names, the xsi type and SOAP-ENC arrayType
 * attributes, and fault codes. EncodeProxy writes ATTR_ARRAY_TYPE_NAME on array elements.
 */
package com.fensalor.xml.rpc.encoding;

import com.fensalor.xml.soap.NameImpl;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;

public class EncodingConstants {

    public static final Name ATTR_REFERENCE_NAME =
        new NameImpl("href");

    /**
     * ID and id differ only in letter case and are distinct attribute names, since XML names are
     * case-sensitive.
     */
    public static final Name ATTR_ID_NAME =
        new NameImpl("ID");
    public static final Name ATTR_id_NAME =
        new NameImpl("id");

    public static final String URI_NS_SOAP_ENVELOPE =
        "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String URI_NS_SOAP_ENVELOPE_1_2 =
        "http://www.w3.org/2003/05/soap-envelope";

    public static final QName SOAP_BODY_QNAME =
        new QName(URI_NS_SOAP_ENVELOPE, "Body");
    public static final QName SOAP_BODY_QNAME_1_2 =
        new QName(URI_NS_SOAP_ENVELOPE_1_2, "Body");


    public static final Name ATTR_TYPE_NAME =
        new NameImpl("type",
                     "xsi",
                     "http://www.w3.org/2001/XMLSchema-instance");

    /**
     * EncodeProxy writes this attribute with values like "xsd:int[4]"; the SOAP-ENC prefix is
     * fixed here.
     */
    public static final Name ATTR_ARRAY_TYPE_NAME =
        new NameImpl("arrayType",
                     "SOAP-ENC",
                     "http://schemas.xmlsoap.org/soap/encoding/");

    // exception qnames
    public static final QName SERVER_EXCEPTION =
        new QName(URI_NS_SOAP_ENVELOPE, "Server");
    public static final QName DATAENCODINGUNKNOWN_EXCEPTION =
        new QName(URI_NS_SOAP_ENVELOPE, "DataEncodingUnknown");
    /**
     * Unlike the Server and DataEncodingUnknown codes, these two use a separate SOAP RPC namespace
     * instead of the envelope namespace.
     */
    public static final QName PROCEDURENOTPRESENT_EXCEPTION =
        new QName("http://www.w3.org/2001/09/soap-rpc",
                  "ProcedureNotPresent");
    public static final QName BADARGUMENTS_EXCEPTION =
        new QName("http://www.w3.org/2001/09/soap-rpc",
                  "BadArguments");
    public static final QName USERDEFINED_EXCEPTION =
        new QName("http://www.fensalor.com/xml/rpc/schema", "UserDefined");

}
