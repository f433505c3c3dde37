/*
 * Represents the header element. Every child it creates is a header entry, and entries can be
 * listed, or listed and removed, by the actor they target.
 */
package com.fensalor.xml.soap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;

public class SOAPHeaderImpl extends SOAPElementImpl implements SOAPHeader {
    public SOAPHeaderImpl(SOAPElementImpl parent, Name name) {
        super(parent, name);
    }

    public SOAPHeaderElement addHeaderElement(Name name) throws SOAPException {
        return (SOAPHeaderElement) addChildElement(name);
    }

    ///// Internal implementation

    protected SOAPElement createChildElement(Name name) throws SOAPException {
        // Every child name yields a header entry, which is what lets addHeaderElement cast the
        // result.
        return new SOAPHeaderElementImpl(this, name);
    }

    public Iterator examineHeaderElements(String actor) {
        return getHeaderElements(actor, false);
    }

    /**
     * Same selection as examineHeaderElements, but the matching entries are also detached from the
     * header.
     */
    public Iterator extractHeaderElements(String actor) {
        return getHeaderElements(actor, true);
    }

    // headers without an actor are targeted at the next node
    private Iterator getHeaderElements(String actor, boolean detach) {
        // Matches are collected first and detached afterwards, so removal does not change the
        // content list while it is being iterated; the returned iterator runs over this separate
        // list.
        List list = new ArrayList();

        Iterator it = getChildElements();
        while (it.hasNext()) {
            SOAPHeaderElement e = (SOAPHeaderElement) it.next();

            String headerActor = e.getActor();
            if (headerActor == null || headerActor.equals(""))
                headerActor = "http://schemas.xmlsoap.org/soap/actor/next";

            // Exact string comparison; a null actor argument matches nothing, while an entry with
            // no actor matches only a request for the next-node actor.
            if (headerActor.equals(actor)) {
                list.add(e);
            }
        }

        if (detach) {
            for (int i = 0; i < list.size(); i++) {
                SOAPHeaderElement e = (SOAPHeaderElement) list.get(i);
                e.detachNode();
            }
        }

        return list.iterator();
    }
}
