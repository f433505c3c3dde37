// Stand-in for the SAAJ 1.1 API class javax.xml.soap.SOAPConnection.
package javax.xml.soap;

/**
 * A point-to-point connection that sends a request and returns the reply.
 */
public abstract class SOAPConnection {

    /**
     * Sends the request to the endpoint and blocks until the reply arrives.
     */
    public abstract SOAPMessage call(SOAPMessage request, Object endpoint) throws SOAPException;

    public abstract void close() throws SOAPException;
}
