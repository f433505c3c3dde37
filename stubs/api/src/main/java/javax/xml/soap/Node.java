// Stand-in for the SAAJ 1.1 API interface javax.xml.soap.Node (only the members the code uses).
// As in SAAJ 1.1, it does not extend org.w3c.dom.Node.
package javax.xml.soap;

/**
 * A node (element or text) of a SOAP message tree.
 */
public interface Node {

    /**
     * Returns the value of this node: the text of a text node, or the direct text of an element.
     */
    String getValue();

    void setParentElement(SOAPElement parent) throws SOAPException;

    SOAPElement getParentElement();

    /**
     * Removes this node from the tree.
     */
    void detachNode();

    /**
     * Tells the implementation that this node is no longer used.
     */
    void recycleNode();
}
