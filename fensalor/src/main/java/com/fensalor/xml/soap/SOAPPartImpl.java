/*
 * Keeps a SOAP envelope together with the part's own MIME headers, and renders the envelope as
 * UTF-8 XML for streams, Source views, a DataHandler and a MIME body part. setContent replaces the
 * envelope by parsing a StreamSource, and getEnvelope creates one on first use. writeTo needs an
 * envelope, so one of these two must run first; SOAPMessageImpl.saveChanges calls getEnvelope
 * before writing. getContent, getContentAsStream, the DataHandler and getMimeBodyPart all render
 * through writeTo, so each read reflects the envelope as it is at that moment.
 */
package com.fensalor.xml.soap;

import com.fensalor.xml.writer.XmlWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.internet.MimeBodyPart;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

public class SOAPPartImpl extends SOAPPart {

    /**
     * Headers of this part only, separate from the message headers; they are copied into the body
     * part built by getMimeBodyPart.
     */
    private MimeHeaders headers = new MimeHeaders();
    private SOAPEnvelopeImpl envelope;

    // Indent setting passed to the XmlWriter when writing the envelope.
    //
    private static final int FORMAT_INDENT = -1;

    public SOAPEnvelope getEnvelope() throws SOAPException {
        // Created only once; a later setContent replaces it.
        if (envelope == null) {
            envelope = new SOAPEnvelopeImpl(true, true);
        }
        return envelope;
    }

    public void addMimeHeader(String header, String value) {
        headers.addHeader(header, value);
    }

    public Iterator getAllMimeHeaders() {
        return headers.getAllHeaders();
    }

    public Iterator getMatchingMimeHeaders(String[] names) {
        return headers.getMatchingHeaders(names);
    }

    public Iterator getNonMatchingMimeHeaders(String[] names) {
        return headers.getNonMatchingHeaders(names);
    }

    public String[] getMimeHeader(String name) {
        return headers.getHeader(name);
    }

    public void removeAllMimeHeaders() {
        headers.removeAllHeaders();
    }

    public void removeMimeHeader(String header) {
        headers.removeHeader(header);
    }

    public void setMimeHeader(String name, String value) {
        headers.setHeader(name, value);
    }

    public void setContent(Source source) throws SOAPException {
        // Sources of any other kind are ignored and leave the current envelope in place.
        if (source instanceof StreamSource) {
            SOAPEnvelopeParser parser = new SOAPEnvelopeParser();
            envelope = parser.parse((StreamSource) source);
        }
    }

    public Source getContent() throws SOAPException {
        try {
            return new StreamSource(getContentAsStream());
        } catch (IOException ex) {
            throw new SOAPException(ex);
        }
    }

    public InputStream getContentAsStream() throws IOException {
        // The whole envelope is buffered in memory on every call.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        writeTo(bos);
        return new ByteArrayInputStream(bos.toByteArray());
    }

    public void writeTo(OutputStream out) throws IOException {
        XmlWriter writer = new XmlWriter(
                new OutputStreamWriter(out, "UTF-8"), FORMAT_INDENT);
        writer.writeXmlDeclaration("UTF-8");
        envelope.writeXml(writer);
        writer.flush();
    }

    public DataHandler getDataHandler() throws SOAPException {
        // Each read of the input stream renders the envelope again, and the source is named by the
        // part's content id.
        DataSource ds = new DataSource() {
            public String getContentType() {
                return "text/xml";
            }
            public String getName() {
                return getContentId();
            }
            public InputStream getInputStream() throws IOException {
                return getContentAsStream();
            }
            public OutputStream getOutputStream() throws IOException {
                return null;
            }
        };
        return new DataHandler(ds);
    }

    /**
     * Package-private helper for SOAPMessageImpl.getMimeMessage. The data handler is set before
     * this part's headers are copied onto the body part, and any failure is wrapped as a
     * SOAPException.
     */
    MimeBodyPart getMimeBodyPart() throws SOAPException {
        try {
            MimeBodyPart part = new MimeBodyPart();
            part.setDataHandler(getDataHandler());
            for (Iterator it = headers.getAllHeaders(); it.hasNext();) {
                MimeHeader header = (MimeHeader) it.next();
                part.addHeader(header.getName(), header.getValue());
            }
            return part;
        } catch (Exception ex) {
            throw new SOAPException(
                    "Unable to externalize SOAP part", ex);
        }
    }
}
