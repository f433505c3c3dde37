package com.fensalor.xml.rpc.encoding;

import com.fensalor.xml.rpc.server.ElementInfo;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;

/**
 * Abstraction for deserializer classes.
 *
 **/
public interface Decoder {

    /**
     * Decodes a XML fragment. The <code>elementInfo</code> describes the xml fragment
     * including the name and type of the element.
     * @param content
     * 		The SOAPElement corresponding to the value.
     * @param elementInfo
     * 		The object that describes the value.
     * @return
     * 		The Object that is represented by the <code>content</code>
     *
     **/
    public Object decode(SOAPElement content, ElementInfo elementInfo)
        throws JAXRPCException, IllegalArgumentException;

}
