/*
 * An XML qualified name for the SOAP tree, made of a local name, a prefix and a namespace URI,
 * that does not change after construction apart from a lazily cached qualified name. Identity is
 * the local name plus the URI, and the prefix only affects display. The static constants give the
 * SOAP envelope names with the SOAP-ENV prefix.
 */
package com.fensalor.xml.soap;

import javax.xml.soap.Name;

public class NameImpl implements Name {

    private String localName;
    private String prefix;
    private String uri;
    private String qualifiedName;

    public final static String URI_NS_XML   =
        "http://www.w3.org/XML/1998/namespace";

    public final static String URI_NS_XMLNS =
        "http://www.w3.org/2000/xmlns/";

    public NameImpl(String localName, String prefix, String uri) {
        this.localName = localName;
        // A null prefix or URI becomes an empty string so that equals and hashCode can call
        // methods on them; localName is stored as given.
        this.prefix = prefix == null ? "" : prefix;
        this.uri = uri == null ? "" : uri;
    }

    public NameImpl(String localName) {
        this.localName = localName;
        this.prefix = "";
        this.uri = "";
    }

    public String getLocalName() {
        return localName;
    }

    public String getQualifiedName() {
        // Built once and cached; for prefix s and local name Body it is s:Body, and with an empty
        // prefix it is just Body.
        if (qualifiedName == null) {
            if (prefix != null && prefix.length() > 0)
                qualifiedName = new StringBuffer().append(prefix)
                                                  .append(":")
                                                  .append(localName)
                                                  .toString();
            else
                qualifiedName = localName;
        }
        return qualifiedName;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getURI() {
        return uri;
    }

    /**
     * Uses the same two fields as equals, so names that differ only in prefix hash alike.
     */
    public int hashCode() {
        return localName.hashCode() ^ uri.hashCode();
    }

    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        if (obj instanceof NameImpl) {
            NameImpl that = (NameImpl) obj;
            return localName.equals(that.localName) && uri.equals(that.uri);
        }

        return false;
    }

    /**
     * Example output for prefix s, URI urn:x and local name Body: s{urn:x}:Body.
     */
    public String toString() {
        return new StringBuffer().append(prefix)
                                 .append("{")
                                 .append(uri)
                                 .append("}:")
                                 .append(localName)
                                 .toString();
     }

    /**
     * Uses the SOAP 1.1 envelope namespace; since equals ignores the prefix, these constants match
     * any prefix bound to that namespace.
     */
    public static Name createSoapName(String localName) {
        return new NameImpl(localName, "SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");
    }

    public static final Name SOAP_ENVELOPE           = createSoapName("Envelope");
    public static final Name SOAP_HEADER             = createSoapName("Header");
    public static final Name SOAP_BODY               = createSoapName("Body");
    public static final Name SOAP_FAULT              = createSoapName("Fault");
    public static final Name SOAP_ENCODING_STYLE     = createSoapName("encodingStyle");
    public static final Name SOAP_ACTOR              = createSoapName("actor");
    public static final Name SOAP_MUST_UNDERSTAND    = createSoapName("mustUnderstand");
}
