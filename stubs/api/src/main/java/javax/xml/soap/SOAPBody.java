// Stand-in for the SAAJ 1.1 API interface javax.xml.soap.SOAPBody (only the members the code uses).
package javax.xml.soap;

/**
 * The body of a SOAP envelope.
 */
public interface SOAPBody extends SOAPElement {

    SOAPFault addFault() throws SOAPException;

    boolean hasFault();

    SOAPFault getFault();

    SOAPBodyElement addBodyElement(Name name) throws SOAPException;
}
