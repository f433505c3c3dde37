// Stand-in for the SAAJ 1.1 API interface javax.xml.soap.SOAPFault (only the members the code
// uses).
package javax.xml.soap;

/**
 * A fault element in a SOAP body.
 */
public interface SOAPFault extends SOAPBodyElement {

    void setFaultCode(String faultCode) throws SOAPException;

    String getFaultCode();

    void setFaultActor(String faultActor) throws SOAPException;

    String getFaultActor();

    void setFaultString(String faultString) throws SOAPException;

    String getFaultString();

    Detail getDetail();

    Detail addDetail() throws SOAPException;
}
