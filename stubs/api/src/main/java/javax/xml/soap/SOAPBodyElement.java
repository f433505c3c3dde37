// Stand-in for the SAAJ 1.1 API interface javax.xml.soap.SOAPBodyElement.
package javax.xml.soap;

/**
 * An element directly inside a SOAP body.
 */
public interface SOAPBodyElement extends SOAPElement {
}
