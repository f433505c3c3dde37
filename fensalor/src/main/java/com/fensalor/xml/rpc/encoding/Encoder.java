/*
 * Writes a Java value into a SOAP element; EncodeProxy picks implementations by XML type name.
 */
package com.fensalor.xml.rpc.encoding;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

/**
 * Abstraction for serializer classes.
 *
 **/
public interface Encoder {

    public void encode(Object obj, SOAPElement element)
        throws SOAPException;
}
