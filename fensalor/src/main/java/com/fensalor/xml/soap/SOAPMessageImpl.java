/*
 * Holds a SOAP message as MIME headers, a SOAP part created on first use and an optional list of
 * attachments, and turns it into bytes either as a bare text/xml envelope or as a
 * multipart/related MIME body. The stream constructor reads the Content-Type header to decide
 * whether the whole stream is the envelope or whether a multipart stream is split into the
 * envelope (first part) and attachments (the rest). Mutators flag the message as modified.
 * saveChanges renders the bytes into a cache and rewrites Content-Type, Content-Length and a
 * default SOAPAction in the shared header object. writeTo reruns saveChanges only when
 * saveRequired reports the cache stale or missing.
 */
package com.fensalor.xml.soap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.activation.DataSource;
import javax.mail.Header;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.ParameterList;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.stream.StreamSource;

public class SOAPMessageImpl extends SOAPMessage {

    private MimeHeaders headers;
    private SOAPPartImpl soapPart;
    /**
     * Stays null until the first attachment is added, so every reader checks for null before use.
     */
    private ArrayList attachments;
    /**
     * Bytes produced by the last saveChanges; writeTo sends exactly these.
     */
    private byte[] messageBytes;
    /**
     * Set only through setModified and cleared at the end of saveChanges.
     */
    private boolean modified;

    public SOAPMessageImpl() {
        headers = new MimeHeaders();
    }

    public SOAPMessageImpl(MimeHeaders headers, InputStream in)
            throws SOAPException {
        // The caller's header object is kept as is, so the Content-Type and Content-Length written
        // later by saveChanges land in it.
        this.headers = headers;
        try {
            String ct = getContentType();
            ContentType contentType = new ContentType(ct);
            String primary = contentType.getPrimaryType();
            String sub = contentType.getSubType();
            // Primary and subtype are compared case-sensitively, so only lowercase text/xml and
            // multipart/related are accepted here.
            if (primary.equals("text") && sub.equals("xml")) {
                getSOAPPart().setContent(new StreamSource(in));
            } else if (primary.equals("multipart") && sub.equals("related")) {
                String type = contentType.getParameter("type");
                // The multipart root must declare a text/xml type parameter; for example
                // type="application/soap+xml" or a missing type is rejected.
                if (type == null || !type.startsWith("text/xml")) {
                    throw new SOAPException(
                            "Invalid content type: " + ct);
                }
                // Wraps the caller's stream and the original Content-Type, so MimeMultipart finds
                // the boundary from that header; only reading is used, so no output stream is
                // given.
                DataSource ds = new DataSource() {
                    public String getContentType() {
                        return ct;
                    }
                    public String getName() {
                        return "";
                    }
                    public InputStream getInputStream() {
                        return in;
                    }
                    public OutputStream getOutputStream() {
                        return null;
                    }
                };
                MimeMultipart mp = new MimeMultipart(ds);
                // The first body part is always taken as the envelope.
                MimeBodyPart sbp = (MimeBodyPart) mp.getBodyPart(0);
                getSOAPPart().setContent(new StreamSource(
                        sbp.getInputStream()));
                // The remaining parts become attachments in stream order, each with the headers
                // and the data handler of its part.
                for (int i = 1; i < mp.getCount(); ++i) {
                    MimeBodyPart abp = (MimeBodyPart) mp.getBodyPart(i);
                    AttachmentPart ap = new AttachmentPartImpl();
                    for (Enumeration e = abp.getAllHeaders(); e.hasMoreElements();) {
                        Header header = (Header) e.nextElement();
                        ap.addMimeHeader(header.getName(), header.getValue());
                    }
                    ap.setDataHandler(abp.getDataHandler());
                    addAttachmentPart(ap);
                }
            } else {
                throw new SOAPException(
                        "Invalid content type: " + ct);
            }
        } catch (SOAPException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SOAPException(
                    "Unable to internalize SOAP message", ex);
        }
    }

    public String getContentDescription() {
        // Only the first value is returned when the header occurs more than once.
        String[] values = headers.getHeader("Content-Description");
        if (values != null && values.length > 0) {
            return values[0];
        }
        return null;
    }

    public void setContentDescription(String description) {
        headers.setHeader("Content-Description", description);
        setModified();
    }

    public String getContentType() {
        String[] values = headers.getHeader("Content-Type");
        if (values != null && values.length > 0) {
            return values[0];
        }
        return null;
    }

    public SOAPPart getSOAPPart() {
        // Created on first access, so a message built with the no-argument constructor still has a
        // part to fill.
        if (soapPart == null) {
            soapPart = new SOAPPartImpl();
        }
        return soapPart;
    }

    public void removeAllAttachments() {
        // The list is cleared, not dropped, and the message counts as modified only if a list
        // existed.
        if (attachments != null) {
            attachments.clear();
            setModified();
        }
    }

    public int countAttachments() {
        if (attachments == null) {
            return 0;
        }
        return attachments.size();
    }

    public Iterator getAttachments() {
        if (attachments == null) {
            // With no list yet, an empty iterator is returned instead of creating the list.
            return EmptyIterator.iterator();
        }
        return attachments.iterator();
    }

    public Iterator getAttachments(MimeHeaders headers) {
        if (attachments == null) {
            return EmptyIterator.iterator();
        }
        // An attachment passes only if it carries every header in the given set; see
        // MimeHeaderMatchingIterator.accept.
        return new MimeHeaderMatchingIterator(
                headers, attachments.iterator());
    }

    public void addAttachmentPart(AttachmentPart attachmentPart) {
        if (attachments == null) {
            attachments = new ArrayList();
        }
        attachments.add(attachmentPart);
        setModified();
    }

    public AttachmentPart createAttachmentPart() {
        // The new part is not added to the message; the caller must pass it to addAttachmentPart.
        return new AttachmentPartImpl();
    }

    public MimeHeaders getMimeHeaders() {
        // Returns the live object that saveChanges rewrites, not a copy.
        return headers;
    }

    /**
     * The envelope part goes first, then attachments in insertion order. Each attachment is cast
     * to AttachmentPartImpl, so parts of another class fail here and are wrapped. soapPart must
     * already exist; saveChanges ensures this.
     */
    private MimeMultipart getMimeMessage() throws SOAPException {
        try {
            MimeMultipart message = new MimeMultipart();
            message.addBodyPart(soapPart.getMimeBodyPart());
            for (Iterator it = getAttachments(); it.hasNext();) {
                AttachmentPartImpl attachment =
                        (AttachmentPartImpl) it.next();
                message.addBodyPart(attachment.getMimeBodyPart());
            }
            return message;
        } catch (SOAPException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SOAPException(
                    "Unable to externalize SOAP message", ex);
        }
    }

    public void saveChanges() throws SOAPException {
        // A message whose part was never asked for is saved with an empty envelope.
        getSOAPPart().getEnvelope();
        if (countAttachments() == 0) {

            // Special shortcut if there are no attachments.
            //
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                soapPart.writeTo(bos);
                messageBytes = bos.toByteArray();
                headers.setHeader(
                        "Content-Type", "text/xml; charset=utf-8");
                headers.setHeader(
                        "Content-Length",
                        Integer.toString(messageBytes.length));
            } catch (IOException ex) {
                throw new SOAPException(
                        "Unable to externalize SOAP part", ex);
            }
        } else {
            // The multipart path serializes first so that the boundary MimeMultipart generated is
            // known before the header is built.
            MimeMultipart message = getMimeMessage();
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                message.writeTo(bos);
                messageBytes = bos.toByteArray();
            } catch (Exception ex) {
                throw new SOAPException(
                        "Unable to write SOAP message", ex);
            }
            try {
                // The generated boundary is copied into a fresh multipart/related type so the
                // header matches the body just written; for example boundary=X in the body gives
                // multipart/related; type=...; boundary=X.
                ContentType ct = new ContentType(message.getContentType());
                ParameterList params = new ParameterList();
                params.set("type", "text/xml; charset=utf-8");
                params.set("boundary", ct.getParameter("boundary"));
                ContentType nct = new ContentType(
                        "multipart", "related", params);
                headers.setHeader("Content-Type", nct.toString());
                headers.setHeader(
                        "Content-Length",
                        Integer.toString(messageBytes.length));
            } catch (Exception ex) {
                throw new SOAPException("Unexpected exception", ex);
            }
        }
        // A SOAPAction already set by the caller is kept; otherwise the empty quoted string is
        // used.
        if (headers.getHeader("SOAPAction") == null) {
            headers.setHeader("SOAPAction", "\"\"");
        }
        // From here saveRequired stays false until a mutator of this class runs again.
        modified = false;
    }

    public boolean saveRequired() {
        // Also true before the first save, because no bytes exist yet.
        return modified || messageBytes == null;
    }

    public void writeTo(OutputStream out)
            throws SOAPException, IOException {
        // A save, if needed, also rewrites the headers, so they agree with the bytes written.
        if (saveRequired()) {
            saveChanges();
        }
        out.write(messageBytes);
    }

    private void setModified() {
        modified = true;
    }

    /**
     * Filters attachments by a header set during iteration; the underlying list is not changed.
     */
    private static class MimeHeaderMatchingIterator extends FilterIterator {
        private MimeHeaders headers;
        MimeHeaderMatchingIterator(MimeHeaders headers, Iterator iterator) {
            super(iterator);
            this.headers = headers;
        }
        /**
         * For each filter header, at least one of the attachment's values for that name must equal
         * the filter value, ignoring case. For example, filter Content-Type: text/plain accepts an
         * attachment with TEXT/PLAIN. An empty filter accepts every attachment.
         */
        protected boolean accept(Object object) {
            AttachmentPart attachment = (AttachmentPart) object;
            for (Iterator it = headers.getAllHeaders(); it.hasNext();) {
                MimeHeader header = (MimeHeader) it.next();
                String[] values = attachment.getMimeHeader(header.getName());
                boolean found = false;
                // A missing header leaves found false, so the attachment is rejected.
                if (values != null) {
                    for (int i = 0; i < values.length; ++i) {
                        if (header.getValue().equalsIgnoreCase(values[i])) {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    return false;
                }
            }
            return true;
        }
    }
}
