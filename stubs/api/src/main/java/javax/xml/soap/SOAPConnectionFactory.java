// Stand-in for the SAAJ 1.1 API class javax.xml.soap.SOAPConnectionFactory.
package javax.xml.soap;

/**
 * Creates SOAP connections.
 */
public abstract class SOAPConnectionFactory {

    /**
     * Creates the implementation named by the system property javax.xml.soap.SOAPConnectionFactory
     * or else by META-INF/services/javax.xml.soap.SOAPConnectionFactory.
     */
    public static SOAPConnectionFactory newInstance() throws SOAPException {
        return (SOAPConnectionFactory) FactoryFinder.find("javax.xml.soap.SOAPConnectionFactory");
    }

    public abstract SOAPConnection createConnection() throws SOAPException;
}
