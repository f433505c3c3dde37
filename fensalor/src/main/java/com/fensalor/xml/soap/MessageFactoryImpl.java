/*
 * Builds each message as a SOAPMessageImpl, either empty from the no-argument form or from the
 * given MIME headers and input stream, which are passed straight to its constructor.
 */
package com.fensalor.xml.soap;

import java.io.InputStream;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public class MessageFactoryImpl extends MessageFactory {

    public SOAPMessage createMessage() throws SOAPException {
        return new SOAPMessageImpl();
    }

    public SOAPMessage createMessage(MimeHeaders headers, InputStream in)
                                    throws SOAPException
    {
        return new SOAPMessageImpl(headers, in);
    }

}
