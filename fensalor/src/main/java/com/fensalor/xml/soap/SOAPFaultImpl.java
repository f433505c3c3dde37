/*
 * Represents a fault body entry whose code, actor and string live in plain fields rather than in
 * child nodes, plus at most one detail element. When a fault is parsed, doneParse copies those
 * values from the children read into it. When it is written, writeXml emits them from the fields.
 */
package com.fensalor.xml.soap;

import com.fensalor.xml.writer.XmlWriter;

import java.io.IOException;
import java.util.Iterator;

import javax.xml.soap.Detail;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;

public class SOAPFaultImpl extends SOAPBodyElementImpl implements SOAPFault {
    private String faultCode;
    private String faultActor;
    private String faultString;
    private DetailImpl detail;

    public SOAPFaultImpl(SOAPElementImpl parent, Name name) {
        super(parent, name);
    }

    public void setFaultCode(String faultCode) {
        this.faultCode = faultCode;
    }

    public String getFaultCode() {
        return faultCode;
    }

    public void setFaultActor(String faultActor) {
        this.faultActor = faultActor;
    }

    public String getFaultActor() {
        return faultActor;
    }

    public void setFaultString(String faultString) {
        this.faultString = faultString;
    }

    public String getFaultString() {
        return faultString;
    }

    /**
     * Goes through addChildElement so that the detail rule in createChildElement applies, which
     * throws if a detail already exists.
     */
    public Detail addDetail() throws SOAPException {
        return (Detail) addChildElement("detail");
    }

    public Detail getDetail() {
        return detail;
    }

    ///// Internal implementation

    protected SOAPElement createChildElement(Name name) throws SOAPException {
        // Matches on local name only, so a detail element in any namespace becomes the single
        // DetailImpl.
        if (name.getLocalName().equals("detail")) {
            if (detail != null)
                throw new SOAPException("SOAP fault already has a detail element");
            detail = new DetailImpl(this, name);
            return detail;
        } else {
            return super.createChildElement(name);
        }
    }

    /**
     * Runs when the parser reaches the fault's end tag. Children are matched by local name; if one
     * appears twice the later value wins, and other children stay in content without being
     * recorded.
     */
    void doneParse() {
        // we just fill in the basic details
        Iterator it = getChildElements();
        while (it.hasNext()) {
            SOAPElement e = (SOAPElement) it.next();
            String name = e.getElementName().getLocalName();

            if (name.equals("faultcode")) {
                faultCode = e.getValue();
            } else if (name.equals("faultactor")) {
                faultActor = e.getValue();
            } else if (name.equals("faultstring")) {
                faultString = e.getValue();
            } else if (name.equals("detail")) {
                detail = (DetailImpl) e;
            }
        }
    }

    /**
     * Output comes from the fields, not the content list: faultcode, faultactor and faultstring in
     * that fixed order, each skipped when null, then the detail. Namespace declarations,
     * attributes and other children of the fault are not written.
     */
    public void writeXml(XmlWriter out) throws IOException {
        out.writeStartTag(getElementName().getQualifiedName());

        if (faultCode != null)
            out.writeTaggedText("faultcode", faultCode);

        if (faultActor != null)
            out.writeTaggedText("faultactor", faultActor);

        if (faultString != null)
            out.writeTaggedText("faultstring", faultString);

        if (detail != null)
            detail.writeXml(out);

        out.writeEndTag(getElementName().getQualifiedName());
    }
}
