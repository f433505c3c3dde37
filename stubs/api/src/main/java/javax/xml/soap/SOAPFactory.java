// Stand-in for the SAAJ 1.1 API class javax.xml.soap.SOAPFactory.
package javax.xml.soap;

/**
 * Creates the parts of a SOAP tree on their own, outside any message.
 */
public abstract class SOAPFactory {

    /**
     * Creates the implementation named by the system property javax.xml.soap.SOAPFactory or else
     * by META-INF/services/javax.xml.soap.SOAPFactory.
     */
    public static SOAPFactory newInstance() throws SOAPException {
        return (SOAPFactory) FactoryFinder.find("javax.xml.soap.SOAPFactory");
    }

    public abstract SOAPElement createElement(Name name) throws SOAPException;

    public abstract SOAPElement createElement(String localName) throws SOAPException;

    public abstract SOAPElement createElement(String localName, String prefix, String uri)
            throws SOAPException;

    public abstract Detail createDetail() throws SOAPException;

    public abstract Name createName(String localName, String prefix, String uri) throws SOAPException;

    public abstract Name createName(String localName) throws SOAPException;
}
