// Stand-in for the SAAJ 1.1 API class javax.xml.soap.MessageFactory (only the members the code
// implements or calls).
package javax.xml.soap;

import java.io.IOException;
import java.io.InputStream;

/**
 * Creates SOAP messages.
 */
public abstract class MessageFactory {

    /**
     * Creates the implementation named by the system property javax.xml.soap.MessageFactory or
     * else by META-INF/services/javax.xml.soap.MessageFactory.
     */
    public static MessageFactory newInstance() throws SOAPException {
        return (MessageFactory) FactoryFinder.find("javax.xml.soap.MessageFactory");
    }

    public abstract SOAPMessage createMessage() throws SOAPException;

    /**
     * Reads a message from a stream, given the MIME headers that came with it.
     */
    public abstract SOAPMessage createMessage(MimeHeaders headers, InputStream in)
            throws IOException, SOAPException;
}
