// Stand-in for the SAAJ 1.1 API interface javax.xml.soap.SOAPElement (only the members the code
// uses).
package javax.xml.soap;

import java.util.Iterator;

/**
 * An element of a SOAP message tree.
 */
public interface SOAPElement extends Node {

    SOAPElement addChildElement(Name name) throws SOAPException;

    SOAPElement addChildElement(String localName) throws SOAPException;

    SOAPElement addChildElement(String localName, String prefix) throws SOAPException;

    SOAPElement addChildElement(String localName, String prefix, String uri) throws SOAPException;

    SOAPElement addChildElement(SOAPElement element) throws SOAPException;

    SOAPElement addTextNode(String text) throws SOAPException;

    SOAPElement addAttribute(Name name, String value) throws SOAPException;

    SOAPElement addNamespaceDeclaration(String prefix, String uri) throws SOAPException;

    String getAttributeValue(Name name);

    /**
     * Returns an iterator over the Names of the attributes of this element.
     */
    Iterator getAllAttributes();

    String getNamespaceURI(String prefix);

    /**
     * Returns an iterator over the prefixes declared on this element.
     */
    Iterator getNamespacePrefixes();

    Name getElementName();

    boolean removeAttribute(Name name);

    boolean removeNamespaceDeclaration(String prefix);

    /**
     * Returns an iterator over the child nodes of this element.
     */
    Iterator getChildElements();

    Iterator getChildElements(Name name);

    void setEncodingStyle(String encodingStyle) throws SOAPException;

    String getEncodingStyle();
}
