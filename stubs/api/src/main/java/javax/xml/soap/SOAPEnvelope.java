// Stand-in for the SAAJ 1.1 API interface javax.xml.soap.SOAPEnvelope (only the members the code
// uses).
package javax.xml.soap;

/**
 * The SOAP envelope: holds the optional header and the body.
 */
public interface SOAPEnvelope extends SOAPElement {

    Name createName(String localName, String prefix, String uri) throws SOAPException;

    Name createName(String localName, String prefix) throws SOAPException;

    Name createName(String localName) throws SOAPException;

    SOAPHeader getHeader() throws SOAPException;

    SOAPBody getBody() throws SOAPException;

    SOAPHeader addHeader() throws SOAPException;

    SOAPBody addBody() throws SOAPException;
}
