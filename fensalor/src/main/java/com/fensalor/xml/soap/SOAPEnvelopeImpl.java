/*
 * Represents the root envelope element, which has no parent and declares the envelope namespace
 * prefix on itself. It tracks its single header and body in fields. createChildElement creates
 * them as their own types and refuses a second one, and removeChildNode clears the matching field
 * so a removed header or body can be added again.
 */
package com.fensalor.xml.soap;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;

public class SOAPEnvelopeImpl extends SOAPElementImpl implements SOAPEnvelope {
    private SOAPHeaderImpl header;
    private SOAPBodyImpl body;

    public SOAPEnvelopeImpl() throws SOAPException {
        super(null, NameImpl.createSoapName("Envelope"));

        addNamespaceDeclaration("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");
    }

    /**
     * Adds the header before the body so that, when both are requested, the header comes first in
     * content and in output.
     */
    public SOAPEnvelopeImpl(boolean createHeader, boolean createBody) throws SOAPException {
        this();
        if (createHeader)
            addHeader();
        if (createBody)
            addBody();
    }

    ///// SOAPEnvelope interface methods

    public Name createName(String localName, String prefix, String uri) throws SOAPException {
        return new NameImpl(localName, prefix, uri);
    }

    public Name createName(String localName, String prefix) throws SOAPException {
        // The URI is taken from the prefix binding in scope at the envelope; an unbound prefix
        // yields an empty URI.
        return new NameImpl(localName, prefix, getNamespaceURI(prefix));
    }

    public Name createName(String localName) throws SOAPException {
        return new NameImpl(localName);
    }

    /**
     * Returns null until a header is added, and again after it is removed.
     */
    public SOAPHeader getHeader() throws SOAPException {
        return header;
    }

    public SOAPBody getBody() throws SOAPException {
        return body;
    }

    public SOAPHeader addHeader() throws SOAPException {
        // The cast holds because createChildElement returns a header instance for this name.
        return (SOAPHeader) addChildElement(NameImpl.SOAP_HEADER);
    }

    public SOAPBody addBody() throws SOAPException {
        return (SOAPBody) addChildElement(NameImpl.SOAP_BODY);
    }

    ///// Internal implementation

    protected SOAPElement createChildElement(Name name) throws SOAPException {
        // Throws before anything is appended, so a rejected duplicate leaves the content list
        // unchanged.
        if (name.equals(NameImpl.SOAP_HEADER)) {
            if (header != null)
                throw new SOAPException("A SOAP header already exist");
            header = new SOAPHeaderImpl(this, name);
            return header;
        }
        if (name.equals(NameImpl.SOAP_BODY)) {
            if (body != null)
                throw new SOAPException("A SOAP body already exists");
            body = new SOAPBodyImpl(this, name);
            return body;
        }
        return super.createChildElement(name);
    }

    boolean removeChildNode(NodeImpl node) {
        if (node == header) {
            header = null;
        } else if (node == body) {
            body = null;
        }
        return super.removeChildNode(node);
    }
}
