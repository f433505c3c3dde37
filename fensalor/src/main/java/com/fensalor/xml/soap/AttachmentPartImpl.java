package com.fensalor.xml.soap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.mail.internet.MimeBodyPart;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;

/**
 * An attachment: its MIME headers plus a data handler holding the content. The content type is
 * kept in the Content-Type header, which setDataHandler sets from the handler.
 */
public class AttachmentPartImpl extends AttachmentPart {

    private MimeHeaders headers = new MimeHeaders();
    private DataHandler dataHandler;

    /**
     * Counts the bytes the data handler writes; 0 when there is no content.
     */
    public int getSize() throws SOAPException {
        if (dataHandler == null)
            return 0;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            dataHandler.writeTo(bos);
            return bos.size();
        } catch (IOException ex) {
            throw new SOAPException("Unable to determine attachment size", ex);
        }
    }

    /**
     * Drops the content; the MIME headers stay as they are.
     */
    public void clearContent() {
        dataHandler = null;
    }

    /**
     * The content as the data handler gives it for the part's content type, e.g. a String for
     * text/plain.
     */
    public Object getContent() throws SOAPException {
        try {
            return getDataHandler().getContent();
        } catch (IOException ex) {
            throw new SOAPException("Unable to get attachment content", ex);
        }
    }

    public void setContent(Object object, String contentType) {
        setDataHandler(new DataHandler(object, contentType));
    }

    public DataHandler getDataHandler() throws SOAPException {
        if (dataHandler == null)
            throw new SOAPException("No content in attachment part");
        return dataHandler;
    }

    public void setDataHandler(DataHandler dataHandler) {
        this.dataHandler = dataHandler;
        headers.setHeader("Content-Type", dataHandler.getContentType());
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

    /**
     * The body part for the multipart message: the data handler is set first, as it resets the
     * part's content headers, then this part's own MIME headers are copied onto it.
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
        } catch (SOAPException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SOAPException(
                    "Unable to externalize attachment part", ex);
        }
    }
}
