// Stand-in for the SAAJ 1.1 API interface javax.xml.soap.Text (only the members the code uses).
package javax.xml.soap;

/**
 * A text node of a SOAP message tree.
 */
public interface Text extends Node {

    boolean isComment();
}
