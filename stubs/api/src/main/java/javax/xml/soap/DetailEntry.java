// Stand-in for the SAAJ 1.1 API interface javax.xml.soap.DetailEntry.
package javax.xml.soap;

/**
 * One entry of a fault detail.
 */
public interface DetailEntry extends SOAPElement {
}
