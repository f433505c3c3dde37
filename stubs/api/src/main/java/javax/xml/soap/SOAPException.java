// Stand-in for the SAAJ 1.1 API class javax.xml.soap.SOAPException (only the constructors the
// code uses).
package javax.xml.soap;

/**
 * Signals an error in the SOAP layer.
 */
public class SOAPException extends Exception {

    public SOAPException(String reason) {
        super(reason);
    }

    public SOAPException(String reason, Throwable cause) {
        super(reason, cause);
    }

    public SOAPException(Throwable cause) {
        super(cause);
    }
}
