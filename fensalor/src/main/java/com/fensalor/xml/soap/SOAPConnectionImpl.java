/*
 * Sends a SOAP message by HTTP POST to an endpoint given as a URL, a String or a URLEndpoint. Both
 * call and callOneWay run saveChanges, copy the message's MIME headers into request properties,
 * write the message and then ask for the status. call turns a 204 reply into null, rejects any
 * status but 200, and builds the reply message from the response headers and body through
 * msgFactory. Nothing is kept between calls.
 */
package com.fensalor.xml.soap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import javax.xml.messaging.URLEndpoint;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public class SOAPConnectionImpl extends SOAPConnection {

    /**
     * Built when the connection is constructed; MessageFactory.newInstance can throw
     * SOAPException, which is why the constructor declares it.
     */
    private MessageFactory msgFactory = MessageFactory.newInstance();

    public final static String SOAPACTION_PROPERTY = "com.fensalor.xml.soapaction";

    public SOAPConnectionImpl() throws SOAPException {
    }

    public SOAPMessage call(SOAPMessage request, Object to) throws SOAPException {
        // Any other endpoint type, including null, is refused; a String or URLEndpoint address
        // that cannot be parsed becomes a SOAPException with the cause attached.
        URL url = null;
        if (to instanceof URL) {
            url = (URL) to;
        } else if (to instanceof String) {
            try {
                url = new URL((String) to);
            } catch(MalformedURLException ex) {
                throw new SOAPException("The URL is malformed", ex);
            }
        } else if (to instanceof URLEndpoint) {
            try {
                url = new URL(((URLEndpoint) to).getURL());
            } catch(MalformedURLException ex) {
                throw new SOAPException("The URL is malformed", ex);
            }
        } else
            throw new SOAPException("The endpoint type is not supported");

        HttpURLConnection connection = null;
        try {
            // Connect to the URL using HTTP
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");

            // Set the appropriate HTTP parameters.
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            // Send SOAP message to the server using connection.
            request.saveChanges();
            MimeHeaders headers = request.getMimeHeaders();
            Iterator it = headers.getAllHeaders();
            while (it.hasNext()) {
                MimeHeader header = (MimeHeader) it.next();
                // setRequestProperty replaces an earlier value of the same name, so a header
                // repeated in the message sends only its last value.
                connection.setRequestProperty(header.getName(), header.getValue());
            }

            connection.connect();

            OutputStream out = connection.getOutputStream();
            request.writeTo(out);
            out.flush();
            out.close();

            // A 204 reply has no body to parse, so null is returned in place of a message.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                return null;
            }

            // Any other status, including an error reply, ends here without its body being read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new SOAPException("Bad response: " +
                                        connection.getResponseCode() + " " +
                                        connection.getResponseMessage());
            }
        } catch(SOAPException ex) {
            // Caught first so that SOAPExceptions pass through unwrapped while I/O failures are
            // wrapped below.
            throw ex;
        } catch(IOException ex) {
            throw new SOAPException("Failed to send request", ex);
        }

        // Parse response and return as SOAP message
        try {
            MimeHeaders headers = new MimeHeaders();
            // Index 0 is the HTTP status line, whose key is null, so header fields start at 1; a
            // reply with Content-Type and Content-Length reads indices 1 and 2 and stops at 3,
            // where both key and value are null.
            int i = 1;
            while (true) {
                String key = connection.getHeaderFieldKey(i);
                String value = connection.getHeaderField(i);
                if (key == null && value == null) {
                    break;
                }
                headers.addHeader(key, value);
                i++;
            }
            InputStream in = connection.getInputStream();
            // The stream is closed as soon as createMessage returns, so the message must have
            // taken what it needs from it by then.
            SOAPMessage response = msgFactory.createMessage(headers, in);
            // Release all connection resources
            in.close();
            connection.disconnect();
            return response;
        } catch(SOAPException ex) {
            throw ex;
        } catch(IOException ex) {
            throw new SOAPException("Failed to receive response", ex);
        }
    }

    /**
     * Same request sequence as call; the status is asked for, as HttpURLConnection sends nothing
     * until then, but it is not checked and no reply is read; the connection is then released.
     */
    public void callOneWay(SOAPMessage request, Object to) throws SOAPException {
        URL url = null;
        if (to instanceof URL) {
            url = (URL) to;
        } else if (to instanceof String) {
            try {
                url = new URL((String) to);
            } catch(MalformedURLException ex) {
                throw new SOAPException("The URL is malformed", ex);
            }
        } else if (to instanceof URLEndpoint) {
            try {
                url = new URL(((URLEndpoint) to).getURL());
            } catch(MalformedURLException ex) {
                throw new SOAPException("The URL is malformed", ex);
            }
        } else
            throw new SOAPException("The endpoint type is not supported");

        HttpURLConnection connection = null;
        try {
            // Connect to the URL using HTTP
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");

            // Set the appropriate HTTP parameters.
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            // Send SOAP message to the server using connection.
            request.saveChanges();
            MimeHeaders headers = request.getMimeHeaders();
            Iterator it = headers.getAllHeaders();
            while (it.hasNext()) {
                MimeHeader header = (MimeHeader) it.next();
                connection.setRequestProperty(header.getName(), header.getValue());
            }

            connection.connect();

            OutputStream out = connection.getOutputStream();
            request.writeTo(out);
            out.flush();
            out.close();
            connection.getResponseCode();
            connection.disconnect();
        } catch(SOAPException ex) {
            throw ex;
        } catch(IOException ex) {
            throw new SOAPException("Failed to send request", ex);
        }
    }

    /**
     * Does nothing, as no connection is kept between calls.
     */
    public void close() {
    }

}
