/*
 * The writer side is a plain StAX output factory. The reader side opens the URL's stream itself,
 * passes it to the StAX input factory with the URL as system ID, and wraps the resulting reader so
 * that every start element comes out rebuilt with AttributeImpl attributes. The wrapper owns the
 * stream, so closing it closes both the StAX reader and the stream.
 */
package com.fensalor.xml.ws.util;

import com.fensalor.xml.stream.event.AttributeImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;
import javax.xml.stream.util.EventReaderDelegate;

/**
 * Creates the StAX readers and writers the runtime streams documents with.
 */
public class XMLStreamUtils {

    public static XMLEventWriter createFensalorXMLEventWriter(OutputStream out, String encoding)
            throws XMLStreamException {
        // A new output factory is looked up on every call; the encoding names the charset the
        // bytes are written in.
        return XMLOutputFactory.newInstance().createXMLEventWriter(out, encoding);
    }

    /**
     * Reads the document at url. Every attribute of a start element is an AttributeImpl, so its
     * value can be rewritten before the event is written on. Closing the reader closes the
     * document's stream.
     */
    public static XMLEventReader createXMLEventReader(URL url) throws XMLStreamException, IOException {
        // The stream is opened here rather than by the parser because closing a StAX event reader
        // does not close its input source, and the wrapper needs to close it.
        InputStream in = url.openStream();
        try {
            // Passing the external form as system ID lets the parser resolve relative references
            // and report locations against this URL.
            XMLEventReader reader = XMLInputFactory.newInstance().createXMLEventReader(url.toExternalForm(), in);
            return new AttributeReader(reader, in);
        } catch (XMLStreamException e) {
            // No wrapper owns the stream yet if the reader could not be created, so it is closed
            // here before rethrowing.
            in.close();
            throw e;
        }
    }

    /**
     * Hands out each start element with its attributes copied into AttributeImpl instances.
     */
    private static class AttributeReader extends EventReaderDelegate {

        private InputStream in;

        /**
         * Each reader gets its own factory, not a static one, because convert sets the factory's
         * location before every creation.
         */
        private XMLEventFactory factory = XMLEventFactory.newInstance();

        AttributeReader(XMLEventReader reader, InputStream in) {
            super(reader);
            this.in = in;
        }

        /**
         * nextEvent, next, nextTag and peek all pass through convert, so no unconverted start
         * element leaves the reader; a peek and the following nextEvent each build their own copy.
         */
        public XMLEvent nextEvent() throws XMLStreamException {
            return convert(super.nextEvent());
        }

        /**
         * EventReaderDelegate's iterator-style next returns Object, so the result is cast before
         * conversion.
         */
        public Object next() {
            return convert((XMLEvent) super.next());
        }

        public XMLEvent nextTag() throws XMLStreamException {
            return convert(super.nextTag());
        }

        public XMLEvent peek() throws XMLStreamException {
            return convert(super.peek());
        }

        /**
         * The StAX reader is closed first and the stream in finally, even if that close fails; if
         * both fail, the stream's exception replaces the reader's.
         */
        public void close() throws XMLStreamException {
            try {
                super.close();
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    throw new XMLStreamException(e);
                }
            }
        }

        private XMLEvent convert(XMLEvent e) {
            // Null passes through unchanged, as peek returns at the end of the document, and every
            // event other than a start element is returned as it is.
            if (e == null || !e.isStartElement()) {
                return e;
            }
            StartElement se = e.asStartElement();
            List<Attribute> attributes = new ArrayList<Attribute>();
            for (Iterator<Attribute> it = se.getAttributes(); it.hasNext();) {
                Attribute attr = it.next();
                // Only the name and value are copied; the DTD type and specified flag become
                // AttributeImpl's fixed CDATA and true.
                attributes.add(new AttributeImpl(attr.getName(), attr.getValue()));
            }
            QName name = se.getName();
            // The copy carries the original element's location, which the factory keeps for later
            // creations until it is set again.
            factory.setLocation(se.getLocation());
            // The namespace declarations and context are passed on unchanged, so the rebuilt
            // element declares the same prefixes as the one it was read from.
            return factory.createStartElement(name.getPrefix(), name.getNamespaceURI(), name.getLocalPart(),
                    attributes.iterator(), se.getNamespaces(), se.getNamespaceContext());
        }
    }
}
