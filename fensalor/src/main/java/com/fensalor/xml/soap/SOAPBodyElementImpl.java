/*
 * A direct child element of a SOAP body, with no behavior beyond the generic element.
 */
package com.fensalor.xml.soap;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBodyElement;

public class SOAPBodyElementImpl extends SOAPElementImpl
                                 implements SOAPBodyElement
{
    public SOAPBodyElementImpl(SOAPElementImpl parent, Name qname) {
        super(parent, qname);
    }

}
