package com.fensalor.xml.dom;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX content handler that builds a DOM document from the events of one parse. Element and
 * attribute names are taken from the qualified names, so the reader need not be namespace-aware.
 * Ignorable whitespace is dropped.
 */
public class DOMBuilder extends DefaultHandler {
    private Document document;
    private Node current;

    // Character chunks collected since the last element event; they become one Text node.
    private StringBuffer text = new StringBuffer();

    /**
     * Installs this builder as the reader's content handler only; the entity resolver and error
     * handler of the reader are left as they are.
     */
    public void setXMLReader(XMLReader reader) {
        reader.setContentHandler(this);
    }

    /**
     * The document built by the last parse, or null before any parse has started.
     */
    public Document getDocument() {
        return document;
    }

    public void startDocument() throws SAXException {
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException ex) {
            throw new SAXException(ex);
        }
        current = document;
        text.setLength(0);
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        flushText();
        Element element = document.createElement(qName);
        for (int i = 0; i < attributes.getLength(); i++)
            element.setAttribute(attributes.getQName(i), attributes.getValue(i));
        current.appendChild(element);
        current = element;
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        flushText();
        current = current.getParentNode();
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        text.append(ch, start, length);
    }

    private void flushText() {
        if (text.length() > 0) {
            current.appendChild(document.createTextNode(text.toString()));
            text.setLength(0);
        }
    }
}
