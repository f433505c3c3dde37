/*
 * A fault detail element whose entries are ordinary children: addDetailEntry and getDetailEntries
 * reuse the inherited child operations, and createChildElement makes each new child a
 * DetailEntryImpl.
 */
package com.fensalor.xml.soap;

import java.util.Iterator;

import javax.xml.soap.Detail;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

public class DetailImpl extends SOAPElementImpl implements Detail {

    public DetailImpl(SOAPElementImpl parent, Name qname) {
        super(parent, qname);
    }

    /**
     * The cast needs the inherited addChildElement to build its child through createChildElement.
     */
    public DetailEntry addDetailEntry(Name qname) throws SOAPException{
        return (DetailEntry) addChildElement(qname);
    }

    protected SOAPElement createChildElement(Name qname) throws SOAPException {
        return new DetailEntryImpl(this, qname);
    }

    public Iterator getDetailEntries() {
        return getChildElements();
    }

}
