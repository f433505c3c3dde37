/*
 * Exposes the actor and mustUnderstand settings of a header entry as attributes of the element, so
 * they are written and parsed like any other attribute.
 */
package com.fensalor.xml.soap;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeaderElement;

public class SOAPHeaderElementImpl extends SOAPElementImpl implements SOAPHeaderElement {
    public SOAPHeaderElementImpl(SOAPElementImpl parent, Name name) {
        super(parent, name);
    }

    public void setActor(String actorURI) {
        // remove existing value
        try {
            removeAttribute(NameImpl.SOAP_ACTOR);
            addAttribute(NameImpl.SOAP_ACTOR, actorURI);
        } catch (SOAPException ex) {
        }
    }

    public String getActor() {
        return getAttributeValue(NameImpl.SOAP_ACTOR);
    }

    public void setMustUnderstand(boolean mustUnderstand) {
        // remove existing value
        try {
            removeAttribute(NameImpl.SOAP_MUST_UNDERSTAND);
            addAttribute(NameImpl.SOAP_MUST_UNDERSTAND, mustUnderstand ? "1" : "0");
        } catch (SOAPException ex) {
        }
    }

    /**
     * Only the exact value "1" counts as true; a missing attribute, "0" or "true" all give false.
     */
    public boolean getMustUnderstand() {
        String s = getAttributeValue(NameImpl.SOAP_MUST_UNDERSTAND);
        return (s != null && s.equals("1"));
    }
}
