/*
 * Creates standalone elements, detail elements and names without an envelope. Each element is
 * built with no parent, so its namespace lookups see only its own declarations.
 */
package com.fensalor.xml.soap;

import javax.xml.soap.Detail;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;

public final class SOAPFactoryImpl extends SOAPFactory {
    public SOAPElement createElement(Name name) throws SOAPException {
        // A null parent makes the element a root; addChildElement(SOAPElement) can later place a
        // deep copy of it inside another element.
        return new SOAPElementImpl(null, name);
    }

    public SOAPElement createElement(String localName) throws SOAPException {
        return new SOAPElementImpl(null, new NameImpl(localName));
    }

    public SOAPElement createElement(String localName, String prefix, String uri) throws SOAPException {
        return new SOAPElementImpl(null, new NameImpl(localName, prefix, uri));
    }

    public Detail createDetail() throws SOAPException {
        return new DetailImpl(null, new NameImpl("detail"));
    }

    public Name createName(String localName, String prefix, String uri) throws SOAPException {
        return new NameImpl(localName, prefix, uri);
    }

    public Name createName(String localName) throws SOAPException {
        return new NameImpl(localName);
    }
}
