/*
 * Decodes a SOAP element into a Java object by reading the XML type name from the element's WSDL
 * type info and handing the element to the Decoder registered under that name. One lazily created
 * instance owns a DecoderRegistry, which fills itself when constructed, so lookups need no further
 * setup.
 */
package com.fensalor.xml.rpc.encoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.server.ElementInfo;
import com.fensalor.xml.rpc.server.InfoNotPresentException;
import com.fensalor.xml.rpc.server.WSDLTypeInfo;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;

public class DecodeProxy {

    static StringManager sm = StringManager.getManager("com.fensalor.xml.rpc.encoding");

    private DecoderRegistry registry;

    private static DecodeProxy proxy = null;

    private DecodeProxy() {
        init();
    }

    private void init() {
        registry = new DecoderRegistry();

    }

    /**
     * Synchronized so that concurrent first calls create only one instance and one registry.
     */
    public static synchronized DecodeProxy getInstance() {
        if (proxy == null) {
            proxy  = new DecodeProxy();
        }
        return proxy;
    }


    public Object decode(SOAPElement content,
                         ElementInfo elementInfo)
        throws JAXRPCException, IllegalArgumentException {
        WSDLTypeInfo type = (WSDLTypeInfo)elementInfo.getTypeInfo();

        String xmlType = type.getXmlTypeName();
        if (xmlType == null) {
            throw new JAXRPCException(sm.get("rpc.encoding.ParamNotInit",
                                             elementInfo.getName() +
                                             "'s xml type"),
                                      new InfoNotPresentException());
        }

        // Lookup is by exact string, such as "xsd:int"; an unregistered name gives null and ends
        // in the NoDecoder exception.
        Decoder decoder = registry.getDecoder(xmlType);
        if (decoder == null) {
            throw new JAXRPCException(sm.get("rpc.encoding.NoDecoder",
                                             xmlType));
        }

        return decoder.decode(content, elementInfo);
    }

    public Object decode(SOAPElement content,
                         String xmlTypeName)
        throws JAXRPCException, IllegalArgumentException {
        // Builds a throwaway ElementInfo that holds only the type name, so the decoder receives no
        // element name.
        WSDLTypeInfo type = new WSDLTypeInfo();
        type.setXmlTypeName(xmlTypeName);
        ElementInfo ei = new ElementInfo();
        ei.setTypeInfo(type);
        return decode(content, ei);
    }
}
