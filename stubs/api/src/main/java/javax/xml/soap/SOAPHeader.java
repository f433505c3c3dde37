// Stand-in for the SAAJ 1.1 API interface javax.xml.soap.SOAPHeader (only the members the code
// uses).
package javax.xml.soap;

import java.util.Iterator;

/**
 * The header of a SOAP envelope.
 */
public interface SOAPHeader extends SOAPElement {

    SOAPHeaderElement addHeaderElement(Name name) throws SOAPException;

    /**
     * Returns the header elements targeted at the given actor.
     */
    Iterator examineHeaderElements(String actor);

    /**
     * Returns the header elements targeted at the given actor and detaches them.
     */
    Iterator extractHeaderElements(String actor);
}
