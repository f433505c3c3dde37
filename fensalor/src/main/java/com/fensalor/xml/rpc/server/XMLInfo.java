package com.fensalor.xml.rpc.server;

import java.util.HashMap;

import javax.xml.soap.Name;

/**
 * <strong>XMLInfo</strong>
 * <p>
 * Holds the XML info of an element: encoding style, name, attributes and namespace declarations.
 */
public class XMLInfo {

    /**
     * Defaults to an empty string, not null.
     */
    private String encodingStyle = "";

    public void setEncodingStyle(String style) {
        encodingStyle = style;
    }

    public String getEncodingStyle() {
        return encodingStyle;
    }


    private Name name = null;

    /**
     * Get the name; throws if no name has been set.
     */
    public Name getName() throws InfoNotPresentException {
        // An absent name is signalled by an exception, never by returning null.
        if (name == null) throw new InfoNotPresentException();
        else return name;
    }

    /**
     * Get the local name; throws if no name has been set.
     */
    public String getLocalName() throws InfoNotPresentException {
        if (name == null) throw new InfoNotPresentException();
        else return name.getLocalName();
    }

    /**
     * Set the name from a local name.
     */
    public void setName(String localName) throws javax.xml.soap.SOAPException {
        // Creates a new SOAPFactory per call. The resulting name has no prefix or namespace.
        name = javax.xml.soap.SOAPFactory.newInstance().createName(localName);
    }

    /**
     * Set the name from a local name, prefix and namespace uri.
     */
    public void setName(String localName, String prefix, String uri) throws javax.xml.soap.SOAPException {
        name = javax.xml.soap.SOAPFactory.newInstance().createName(localName, prefix, uri);
    }

    private HashMap attributes = new HashMap();

    /**
     * Get the attributes of this element
     *
     * @return A hashmap which include the attributes
     */
    public HashMap getAbbributes() {
        // Returns the live map, keyed by javax.xml.soap.Name.
        return attributes;
    }

    /**
     * Add an attribute to this name.
     *
     * @param name  Name of the attribute
     * @param value Value of the attribute
     */
    public void addAttribute(javax.xml.soap.Name name, String value) {
        // An attribute with an equal name replaces the earlier value.
        attributes.put(name, value);
    }

    private HashMap nsDecls = new HashMap();

    public HashMap getNameSpaceDecls() {
        return nsDecls;
    }

    /**
     * Add a namspace declaration info. to this name.
     *
     * @param prefix Prefix for the namspace
     * @param uri    Uri of the namespace
     */
    public void addNameSpaceDecl(String prefix, String uri) {
        // One uri per prefix: a later declaration for the same prefix replaces the earlier one.
        nsDecls.put(prefix, uri);
    }
}
