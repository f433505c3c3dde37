/*
 * Decodes any element, even a null one, to the shared VOID sentinel, whose toString gives a
 * readable "void type" label.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.xml.rpc.encoding.Decoder;
import com.fensalor.xml.rpc.server.ElementInfo;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;

public class VoidDecoder implements Decoder {

    public VoidDecoder() {}

    public Object decode(SOAPElement content, ElementInfo elementInfo)
            throws JAXRPCException, IllegalArgumentException {
        return VOID;
    }

    public static Object VOID = new Object() {
        public String toString() {
            return "void type";
        }
    };
}
