/*
 * A SOAP body whose createChildElement override decides each new child's type: a Fault name yields
 * the single SOAPFaultImpl, which is remembered for hasFault and getFault, and any other name
 * yields a body element.
 */
package com.fensalor.xml.soap;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;

public class SOAPBodyImpl extends SOAPElementImpl implements SOAPBody {

    private SOAPFault soapFault;

    public SOAPBodyImpl(SOAPElementImpl parent, Name qname) {
        super(parent, qname);
    }

    public SOAPFault addFault() throws SOAPException {
        return (SOAPFault) addChildElement(NameImpl.SOAP_FAULT);
    }

    public boolean hasFault() {
        return soapFault != null;
    }

    public SOAPFault getFault() {
        return soapFault;
    }

    public SOAPBodyElement addBodyElement(Name qname) throws SOAPException {
        return (SOAPBodyElement) addChildElement(qname);
    }

    protected SOAPElement createChildElement(Name qname) throws SOAPException {
        // Uses the given name's equals; for a NameImpl that compares local name and URI, so any
        // prefix on Fault in the envelope namespace matches. Asking for a second fault throws.
        if (qname.equals(NameImpl.SOAP_FAULT)) {
            if (soapFault != null)
                throw new SOAPException("The SOAP fault element already exists");
            soapFault = new SOAPFaultImpl(this, qname);
            return soapFault;
        }
        return new SOAPBodyElementImpl(this, qname);
    }

}
