/*
 * Starts an HttpServer on a free local port before each test and stops it after, with echo
 * handling /echo. echo rebuilds the request as a SOAPMessage, queues its body text in received,
 * and answers with "echo " plus that text. One test calls the server through three endpoint forms
 * and checks the replies with bodyText. The other sends one way and reads the queue instead.
 */
package com.fensalor.xml.soap;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.messaging.URLEndpoint;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Messages sent through SOAPConnectionFactory.newInstance().createConnection() to an HTTP server on
 * a local port, which parses each request and answers with the text of its body element.
 */
public class SOAPConnectionTest {

    private HttpServer server;

    private String url;

    /**
     * The handler thread adds and the test thread reads, so the test can wait with a timeout for
     * the one-way message.
     */
    private BlockingQueue received = new LinkedBlockingQueue();

    @Before
    public void startServer() throws Exception {
        // Port 0 asks the system for a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", this::echo);
        server.start();
        // The real port is known only after binding, so the URL is built here.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void echo(HttpExchange exchange) {
        try {
            MimeHeaders headers = new MimeHeaders();
            // Every value of every header is copied, so createMessage sees the Content-Type it
            // needs to parse the body.
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet())
                for (String value : e.getValue())
                    headers.addHeader(e.getKey(), value);
            SOAPMessage request = MessageFactory.newInstance().createMessage(headers, exchange.getRequestBody());
            String text = bodyText(request);
            // Queued before the reply is built, so the one-way test sees the text however the
            // reply goes.
            received.add(text);

            SOAPMessage reply = MessageFactory.newInstance().createMessage();
            SOAPEnvelope envelope = reply.getSOAPPart().getEnvelope();
            envelope.getBody().addBodyElement(envelope.createName("echoResponse", "m", "urn:test"))
                    .addTextNode("echo " + text);
            // saveChanges sets the MIME headers, including the Content-Type copied just below.
            reply.saveChanges();
            exchange.getResponseHeaders().add("Content-Type", reply.getMimeHeaders().getHeader("Content-Type")[0]);
            // Length 0 means a chunked body, since the reply's size is unknown until writeTo.
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            reply.writeTo(out);
            out.close();
        } catch (Exception ex) {
            // On any failure the exchange is closed without a reply, and nothing is queued if
            // parsing failed.
            exchange.close();
        }
    }

    /**
     * Reads the first child of the body; an empty body makes next throw NoSuchElementException.
     */
    static String bodyText(SOAPMessage message) throws Exception {
        Iterator it = message.getSOAPPart().getEnvelope().getBody().getChildElements();
        return ((SOAPElement) it.next()).getValue();
    }

    /**
     * Builds one body element, m:echo in urn:test, holding text, in the shape echo reads.
     */
    static SOAPMessage request(String text) throws Exception {
        SOAPMessage message = MessageFactory.newInstance().createMessage();
        SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
        envelope.getBody().addBodyElement(envelope.createName("echo", "m", "urn:test")).addTextNode(text);
        return message;
    }

    @Test
    public void callSendsTheRequestAndReturnsTheReply() throws Exception {
        // The same server as a URL, a String and a URLEndpoint; call must accept all three.
        Object[] endpoints = {new URL(url), url, new URLEndpoint(url)};
        SOAPConnection connection = SOAPConnectionFactory.newInstance().createConnection();
        for (int i = 0; i < endpoints.length; i++) {
            // Each request carries its index, so a reply matched to the wrong request fails.
            SOAPMessage reply = connection.call(request("hi " + i), endpoints[i]);
            assertEquals("echo hi " + i, bodyText(reply));
        }
        connection.close();
    }

    @Test
    public void callOneWayReachesTheServer() throws Exception {
        SOAPConnection connection = SOAPConnectionFactory.newInstance().createConnection();
        // as BaseCall.invokeOneWay sends it
        ((SOAPConnectionImpl) connection).callOneWay(request("once"), url);
        // Waits up to five seconds. poll returns null on timeout, which fails the assert.
        assertEquals("once", received.poll(5, TimeUnit.SECONDS));
    }
}
