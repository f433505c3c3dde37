/*
 * Base for nodes in the SOAP tree, holding the link to the parent element. detachNode asks the
 * parent to drop this node before clearing the link, and does nothing once the node is detached,
 * so repeated calls, or recycleNode after a detach, are harmless.
 */
package com.fensalor.xml.soap;

import com.fensalor.xml.writer.XmlWritable;

import javax.xml.soap.Node;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

public abstract class NodeImpl implements Node, XmlWritable {

    protected SOAPElementImpl parent;

    public NodeImpl(SOAPElementImpl parent) {
        this.parent = parent;
    }

    public abstract String getValue();

    public void setParentElement(SOAPElement parent) throws SOAPException {
        this.parent = (SOAPElementImpl) parent;
    }

    public SOAPElement getParentElement() {
        return parent;
    }

    public void detachNode() {
        if (parent != null) {
            parent.removeChildNode(this);
            parent = null;
        }
    }

    public void recycleNode() {
        detachNode();
    }

}
