// Stand-in for the SAAJ 1.1 API interface javax.xml.soap.SOAPHeaderElement (only the members the
// code uses).
package javax.xml.soap;

/**
 * An element directly inside a SOAP header.
 */
public interface SOAPHeaderElement extends SOAPElement {

    void setActor(String actorURI);

    String getActor();

    void setMustUnderstand(boolean mustUnderstand);

    boolean getMustUnderstand();
}
