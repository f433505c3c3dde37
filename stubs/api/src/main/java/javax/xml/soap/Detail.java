// Stand-in for the SAAJ 1.1 API interface javax.xml.soap.Detail (only the members the code uses).
package javax.xml.soap;

import java.util.Iterator;

/**
 * The detail element of a SOAP fault.
 */
public interface Detail extends SOAPElement {

    DetailEntry addDetailEntry(Name name) throws SOAPException;

    /**
     * Returns an iterator over the DetailEntry children.
     */
    Iterator getDetailEntries();
}
