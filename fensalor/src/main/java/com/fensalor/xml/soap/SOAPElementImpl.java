/*
 * Implements a mutable SOAP element node that keeps its name, its attributes, the namespace
 * declarations made on itself, and content that is either nothing, one String of text, or a List
 * of child nodes. Text added before any child stays a plain String. It becomes a list of text
 * nodes only when a child element is added or the list is requested. Namespace lookups walk from
 * the element up through parent links, so a new child or attribute declares a prefix only when the
 * nearest binding in scope differs. Subclasses override createChildElement, removeChildNode and
 * doneParse as hooks, and writeXml serialises the whole subtree recursively.
 */
package com.fensalor.xml.soap;

import com.fensalor.xml.writer.XmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.Name;
import javax.xml.soap.Node;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.Text;

public class SOAPElementImpl extends NodeImpl implements SOAPElement {
    private Name name;
    /**
     * Holds null when empty, a String while only text has been added, or a List of child nodes in
     * document order once getContentList has run; getValue, addTextNode and writeXml each branch
     * on these three states.
     */
    private Object content;
    /**
     * Created on the first addAttribute; names stay unique because addAttribute updates an
     * existing entry instead of adding a second one.
     */
    private ArrayList attributes;
    /**
     * Only the declarations made on this element; bindings from ancestors are found by walking
     * parent in getNamespaceURI. Allocated on the first addNamespaceDeclaration call, even when
     * that call records nothing.
     */
    private ArrayList namespaces;

    public SOAPElementImpl(SOAPElementImpl parent, Name name) {
        super(parent);
        this.name = name;
    }

    // if content is string convert it into an array list
    protected List getContentList() {
        if (content instanceof List)
            return (List) content;

        // Once converted, content stays a List for the life of the element, so later text becomes
        // separate text nodes; for example content "ab" becomes a list holding one text node with
        // value "ab".
        List list = new ArrayList();
        if (content != null)
            list.add(new TextImpl(this, (String) content));
        content = list;
        return list;
    }

    /**
     * Concatenates the values of direct text children only; text inside child elements is not
     * included. For content [text "a", element, text "b"] the result is "ab", and an element with
     * no content yields an empty string rather than null.
     */
    public String getValue() {
        if (content == null)
            return "";
        if (content instanceof String)
            return (String) content;

        List list = (List) content;
        int size = list.size();

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < size; i++) {
            Object node = list.get(i);
            if (node instanceof Text) {
                sb.append(((Text) node).getValue());
            }
        }
        return sb.toString();
    }

    ///// SOAPElement interface methods

    protected SOAPElement createChildElement(Name name) throws SOAPException {
        // Hook for subclasses: the envelope, header and fault override it to return their own
        // child types, and the caller appends whatever it returns to the content list.
        return new SOAPElementImpl(this, name);
    }

    /**
     * Builds the child through createChildElement and appends it after existing content, then
     * checks the namespace from the child's point of view so that a matching binding on an
     * ancestor is reused.
     */
    public SOAPElement addChildElement(Name name) throws SOAPException {
        SOAPElement element = createChildElement(name);
        getContentList().add(element);

        // The child's parent is already this element, so getNamespaceURI on it sees every ancestor
        // binding. If this element binds p to U and the name is p:x in U, nothing is declared; p:x
        // in V declares p=V on the child, shadowing the parent's binding.
        String prefix = name.getPrefix();
        String uri = name.getURI();

        // declare the namespace on the new element if it is not already in scope
        if (!uri.equals(element.getNamespaceURI(prefix)))
            element.addNamespaceDeclaration(prefix, uri);

        return element;
    }

    public SOAPElement addChildElement(String localName) throws SOAPException {
        return addChildElement(new NameImpl(localName));
    }

    public SOAPElement addChildElement(String localName, String prefix) throws SOAPException {
        // The URI comes from the binding in scope at this element, so an unbound prefix yields the
        // empty string from getNamespaceURI.
        return addChildElement(new NameImpl(localName, prefix, getNamespaceURI(prefix)));
    }

    public SOAPElement addChildElement(String localName, String prefix, String uri) throws SOAPException {
        return addChildElement(new NameImpl(localName, prefix, uri));
    }

    /**
     * Deep-copies another element under this one, including its declarations, attributes and
     * children; child elements are copied by recursing through this same method on the copy.
     */
    public SOAPElement addChildElement(SOAPElement element) throws SOAPException {
        SOAPElement copy = addChildElement(element.getElementName());

        try {
            // copy all the previous namespaces declared on previous element
            Iterator it = element.getNamespacePrefixes();
            // Declarations are copied before attributes so that addAttribute finds their prefixes
            // already in scope and adds no duplicate declaration.
            while (it.hasNext()) {
                String prefix = (String) it.next();
                copy.addNamespaceDeclaration(prefix, element.getNamespaceURI(prefix));
            }

            // copy all the attributes on previous element
            it = element.getAllAttributes();
            while (it.hasNext()) {
                Name n = (Name) it.next();
                copy.addAttribute(n, element.getAttributeValue(n));
            }

            // copy all the children on previous element
            it = element.getChildElements();
            while (it.hasNext()) {
                Node n = (Node) it.next();
                // Text children are re-added with addTextNode, so consecutive text values before
                // the first child element may merge into one string on the copy; children that are
                // neither text nor elements are not copied.
                if (n instanceof Text) {
                    copy.addTextNode(n.getValue());
                } else if (n instanceof SOAPElement) {
                    copy.addChildElement((SOAPElement) n);
                }
            }
            return copy;
        } catch (SOAPException ex) {
            // Detaches the partial copy so that a failure part-way through does not leave a
            // half-copied child attached to this element.
            copy.detachNode();
            throw ex;
        }
    }

    /**
     * Text added before any child element is kept as one String: addTextNode("a") then
     * addTextNode("b") gives content "ab". Once content has become a list, each call appends a
     * separate text node. Returns this element, not the text node.
     */
    public SOAPElement addTextNode(String text) throws SOAPException {
        if (content == null) {
            // the first text node on this element
            content = text;
        } else if (content instanceof String) {
            // add second text node on this element
            content = ((String) content).concat(text);
        } else {
            // add the next text node
            getContentList().add(new TextImpl(this, text));
        }
        return this;
    }

    /**
     * Linear search using Name.equals; returns null when no attributes exist or none matches.
     */
    public Attribute getAttribute(Name name) {
        if (attributes != null) {
            for (int i = 0; i < attributes.size(); i++) {
                Attribute attrib = (Attribute) attributes.get(i);
                if (attrib.getName().equals(name))
                    return attrib;
            }
        }
        return null;
    }

    /**
     * Declares the attribute's namespace on this element if the prefix is not bound to that URI in
     * scope. It then replaces the value of an existing attribute with an equal name or appends a
     * new one, so each attribute keeps the position of its first insertion.
     */
    public SOAPElement addAttribute(Name name, String value) throws SOAPException {
        String prefix = name.getPrefix();
        String uri = name.getURI();

        if (!uri.equals(getNamespaceURI(prefix)))
            addNamespaceDeclaration(prefix, uri);

        Attribute attrib = getAttribute(name);
        if (attrib != null) {
            attrib.setValue(value);
        } else {
            if (attributes == null)
                attributes = new ArrayList();
            attributes.add(new Attribute(this, name, value));
        }
        return this;
    }

    /**
     * Searches only this element's own declarations, not its ancestors'; getNamespaceURI does the
     * scoped lookup.
     */
    public Namespace getNamespaceDeclaration(String prefix) {
        if (namespaces != null) {
            for (int i = 0; i < namespaces.size(); i++) {
                Namespace ns = (Namespace) namespaces.get(i);
                if (ns.getPrefix().equals(prefix))
                    return ns;
            }
        }
        return null;
    }

    /**
     * A null or empty URI never creates a declaration and never clears an existing one: declaring
     * prefix p again with "" leaves p's old URI in place. A non-empty URI replaces the existing
     * binding for the same prefix rather than adding a second one.
     */
    public SOAPElement addNamespaceDeclaration(String prefix, String uri) throws SOAPException {
        Namespace ns = getNamespaceDeclaration(prefix);
        if (ns != null) {
            if (uri != null && !"".equals(uri))
                ns.setURI(uri);
        } else {
            if (namespaces == null)
                namespaces = new ArrayList();
            if (uri != null && !"".equals(uri))
                namespaces.add(new Namespace(prefix, uri));
        }
        return this;
    }

    /**
     * Returns null when the attribute is absent, which sets it apart from an attribute with an
     * empty value.
     */
    public String getAttributeValue(Name name) {
        Attribute attrib = getAttribute(name);
        if (attrib == null)
            return null;
        else
            return attrib.getValue();
    }

    /**
     * Yields the Name of each attribute in insertion order; remove deletes the underlying
     * attribute from this element.
     */
    public Iterator getAllAttributes() {
        if (attributes == null)
            return EmptyIterator.iterator();

        final Iterator atts = attributes.iterator();
        return new Iterator() {
            public boolean hasNext() {
                return atts.hasNext();
            }
            public Object next() {
                Attribute next = (Attribute) atts.next();
                return next.getName();
            }
            public void remove() {
                atts.remove();
            }
        };
    }

    /**
     * The reserved xml and xmlns prefixes are answered without lookup. Otherwise the nearest
     * declaration wins: this element first, then each parent up to the root. An unbound prefix
     * gives the empty string, not null, and addChildElement and addAttribute compare that against
     * a name's URI.
     */
    public String getNamespaceURI(String prefix) {
        if (prefix.equals("xml"))
            return "http://www.w3.org/XML/1998/namespace";

        if (prefix.equals("xmlns"))
            return "http://www.w3.org/2000/xmlns/";

        for (SOAPElementImpl e = this; e != null; e = e.parent) {
            Namespace ns = e.getNamespaceDeclaration(prefix);
            if (ns != null)
                return ns.getURI();
        }
        return "";
    }

    /**
     * Returns the first prefix bound to the URI, checking this element's declarations in order and
     * then each ancestor's in turn; null when none binds it.
     */
    public String getNamespacePrefix(String uri) {
        if (uri.equals("http://www.w3.org/XML/1998/namespace"))
            return "xml";

        if (uri.equals("http://www.w3.org/2000/xmlns/"))
            return "xmlns";

        for (SOAPElementImpl e = this; e != null; e = e.parent) {
            if (e.namespaces != null) {
                for (int i = 0; i < e.namespaces.size(); i++) {
                    Namespace ns = (Namespace) e.namespaces.get(i);
                    if (ns.getURI().equals(uri))
                        return ns.getPrefix();
                }
            }
        }
        return null;
    }

    /**
     * Yields only the prefixes declared on this element, in declaration order; remove deletes the
     * declaration itself.
     */
    public Iterator getNamespacePrefixes() {
        if (namespaces == null)
            return EmptyIterator.iterator();

        final Iterator iterator = namespaces.iterator();
        return new Iterator() {
            public boolean hasNext() {
                return iterator.hasNext();
            }
            public Object next() {
                Namespace next = (Namespace) iterator.next();
                return next.getPrefix();
            }
            public void remove() {
                iterator.remove();
            }
        };
    }

    public Name getElementName() {
        return name;
    }

    /**
     * Removes at most one attribute, matched by Name.equals, and reports whether one was found.
     */
    public boolean removeAttribute(Name name) {
        if (attributes != null) {
            for (int i = 0; i < attributes.size(); i++) {
                Attribute attrib = (Attribute) attributes.get(i);
                if (attrib.getName().equals(name)) {
                    attributes.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    public boolean removeNamespaceDeclaration(String prefix) {
        if (namespaces != null) {
            for (int i = 0; i < namespaces.size(); i++) {
                Namespace ns = (Namespace) namespaces.get(i);
                if (ns.getPrefix().equals(prefix)) {
                    namespaces.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches by identity, not equality, and only when content is a list; while content is a
     * String or null there are no child nodes and false is returned. The envelope overrides this
     * to clear its header and body fields.
     */
    boolean removeChildNode(NodeImpl node) {
        if (content instanceof List) {
            List list = (List) content;
            for (int i = 0; i < list.size(); i++) {
                NodeImpl child = (NodeImpl) list.get(i);
                if (child == node) {
                    list.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Converts String content to a list first and iterates that live list, so the iterator's
     * remove changes this element.
     */
    public Iterator getChildElements() {
        // NOTE: this returns text nodes too, not only child elements.
        return getContentList().iterator();
    }

    /**
     * Filters the content list to child elements whose name equals the given Name; a null name
     * returns all child elements but no text.
     */
    public Iterator getChildElements(Name name) {
        return new ElementIterator(getContentList().iterator(), name);
    }

    private static class ElementIterator extends FilterIterator {
        private Name name;

        ElementIterator(Iterator iterator, Name name) {
            super(iterator);
            this.name = name;
        }

        /**
         * Filter predicate: entries that are not SOAPElements, such as text nodes, are always
         * rejected.
         */
        protected boolean accept(Object object) {
            if (object instanceof SOAPElement) {
                SOAPElement e = (SOAPElement) object;

                // name == null means match all
                if (name == null || name.equals(e.getElementName()))
                    return true;
            }
            return false;
        }

    }

    /**
     * Stored as an ordinary attribute, so addAttribute may also declare that attribute's namespace
     * on this element.
     */
    public void setEncodingStyle(String encodingStyle) throws SOAPException {
        addAttribute(NameImpl.SOAP_ENCODING_STYLE, encodingStyle);
    }

    public String getEncodingStyle() {
        return getAttributeValue(NameImpl.SOAP_ENCODING_STYLE);
    }

    ///// Internal implementation

    void doneParse() throws SOAPException {
    }

    /**
     * Writes the start tag, then namespace declarations as xmlns or xmlns:prefix attributes, then
     * ordinary attributes, then content, then the end tag. Only declarations made on this element
     * are written; inherited ones are not repeated. Child nodes serialise themselves through their
     * own writeXml.
     */
    public void writeXml(XmlWriter out) throws IOException {
        out.writeStartTag(name.getQualifiedName());

        if (namespaces != null) {
            for (int i = 0; i < namespaces.size(); i++) {
                Namespace ns = (Namespace) namespaces.get(i);
                // An empty prefix is the default namespace and is written as a bare xmlns
                // attribute.
                if (ns.getPrefix().equals(""))
                    out.writeAttribute("xmlns", ns.getURI());
                else
                    out.writeAttribute("xmlns:" + ns.getPrefix(), ns.getURI());
            }
        }

        // add attributes
        if (attributes != null) {
            for (int i = 0; i < attributes.size(); i++) {
                Attribute attrib = (Attribute) attributes.get(i);
                attrib.writeXml(out);
            }
        }

        if (content instanceof String) {
            out.writeText((String) content);
        } else if (content instanceof List) {
            List list = (List) content;
            for (int i = 0; i < list.size(); i++) {
                NodeImpl node = (NodeImpl) list.get(i);
                node.writeXml(out);
            }
        }

        out.writeEndTag(name.getQualifiedName());
    }
}
