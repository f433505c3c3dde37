/*
 * A SOAP element marked as a fault detail entry, with no behavior added.
 */
package com.fensalor.xml.soap;

import javax.xml.soap.DetailEntry;
import javax.xml.soap.Name;

public class DetailEntryImpl extends SOAPElementImpl implements DetailEntry {

    public DetailEntryImpl(SOAPElementImpl parent, Name qname) {
        super(parent, qname);
    }

}
