/*
 * Builds a SOAPEnvelopeImpl from XML through SAX callbacks, acting as its own content, error and
 * entity handler. startElement creates the envelope for the first element and then a child of the
 * current element for each later one. endElement runs the element's doneParse hook and moves back
 * to the parent, and characters buffers text that is flushed into the current element before each
 * tag. The envelope, current element and text buffer are fields filled by those callbacks, and
 * parse does not reset them; the result must have an envelope root and a body.
 */
package com.fensalor.xml.soap;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SOAPEnvelopeParser extends DefaultHandler {
    private SOAPEnvelopeImpl envelope;
    private SOAPElement current;
    // the text read since the last tag; the parser hands it over in chunks split at entity references
    private StringBuffer text = new StringBuffer();

    public SOAPEnvelopeImpl parse(StreamSource source) throws SOAPException {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            XMLReader parser = spf.newSAXParser().getXMLReader();
            parser.setFeature("http://xml.org/sax/features/validation", false);
            // Namespace processing supplies the URI and local names used in startElement;
            // namespace-prefixes makes the reader also report xmlns attributes, which startElement
            // turns into namespace declarations.
            parser.setFeature("http://xml.org/sax/features/namespaces", true);  
            parser.setFeature("http://xml.org/sax/features/namespace-prefixes", true);  
            parser.setContentHandler(this);
            parser.setErrorHandler(this);
            parser.setEntityResolver(this);

            InputSource input = null;
            // Prefers a byte stream, then a character reader, and finally the system id alone,
            // keeping the system id on the input in the first two cases.
            if (source.getInputStream() != null) {
                input = new InputSource(source.getInputStream());
                input.setSystemId(source.getSystemId());
            } else if (source.getReader() != null) {
                input = new InputSource(source.getReader());
                input.setSystemId(source.getSystemId());
            } else {
                input = new InputSource(source.getSystemId());
            }

            parser.parse(input);
        } catch (Exception ex)  {
            throw new SOAPException("Unable to parse SOAP message", ex);
        }

        // The envelope field stays null if startElement never ran.
        if (envelope == null)
            throw new SOAPException("Invalid SOAP envelope message");
        if (envelope.getBody() == null)
            throw new SOAPException("Invalid SOAP envelope message: no body element");

        return envelope;
    }

    /**
     * Every external entity or DTD is replaced by an empty input, so such references contribute no
     * content.
     */
    public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
        // never load external entities or DTDs
        return new InputSource(new StringReader(""));
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Flushes text read before this tag into the element that contains it, keeping text and
        // child elements in document order.
        addText();
        try {
            if (envelope == null) {
                // Only the first element is checked; it must be Envelope in the envelope
                // namespace, otherwise parsing stops.
                if (!uri.equals("http://schemas.xmlsoap.org/soap/envelope/") || !localName.equals("Envelope"))
                    throw new SAXException("Invalid SOAP envelope message");

                envelope = new SOAPEnvelopeImpl();
                current = envelope;
            } else {
                // The prefix is taken from the qualified name: "SOAP-ENV:Body" gives "SOAP-ENV",
                // "item" gives the empty prefix. addChildElement may declare the element's
                // namespace before the xmlns attributes below are handled, and a matching xmlns
                // attribute then updates that same declaration instead of adding a second.
                int pos = qName.indexOf(':');
                String prefix = pos == -1 ? "" : qName.substring(0, pos);
                current = current.addChildElement(localName, prefix, uri);
            }

            // process all the attributes
            int len = attributes.getLength();
            for (int i = 0; i < len; i++) {
                String attURI = attributes.getURI(i);
                String attLocalName = attributes.getLocalName(i);
                String attQName = attributes.getQName(i);
                String attValue = attributes.getValue(i);

                int pos = attQName.indexOf(':');
                String attPrefix = pos == -1 ? "" : attQName.substring(0, pos);

                // Each attribute is classified by its qualified name: "xmlns" binds the default
                // namespace, "xmlns:p" binds prefix p to the value, and anything else becomes an
                // attribute carrying its own prefix and namespace URI.
                if (attQName.equals("xmlns")) {
                    // default namespace
                    current.addNamespaceDeclaration("", attValue);
                } else if (attPrefix.equals("xmlns")) {
                    // namespace prefix declaration
                    current.addNamespaceDeclaration(attQName.substring(pos + 1), attValue);
                } else {
                    // normal attribute
                    Name name = new NameImpl(attLocalName, attPrefix, attURI);
                    current.addAttribute(name, attValue);
                }
            }
        } catch (SOAPException ex) {
            // Converted because SAX callbacks may only throw SAXException.
            throw new SAXException(ex.getMessage());
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Text still buffered belongs to the closing element, so it is flushed before doneParse
        // lets that element inspect its children.
        addText();
        try {
            ((SOAPElementImpl) current).doneParse();
        } catch (SOAPException ex) {
            throw new SAXException(ex.getMessage());
        }
        // Moves back to the enclosing element so that the next sibling is added at the right
        // level.
        current = current.getParentElement();
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may deliver one run of text in several calls, so chunks are appended here and turned
        // into a node only at the next tag.
        text.append(ch, start, length);
    }

    /**
     * For example "<a> x </a>" adds " x " to a, while a newline and indentation between two tags
     * adds nothing. The buffer is cleared before the check, so dropped whitespace is never joined
     * with later text.
     */
    private void addText() throws SAXException {
        String text = this.text.toString();
        this.text.setLength(0);
        // Whitespace-only text between two tags is dropped, but text keeps its surrounding spaces.
        // Errors of addTextNode stop the parse.
        if (text.trim().length() > 0) {
            try {
                current.addTextNode(text);
            } catch (SOAPException ex) {
                throw new SAXException(ex.getMessage());
            }
        }
    }
}
