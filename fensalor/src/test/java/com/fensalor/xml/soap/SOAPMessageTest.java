/*
 * Each test either builds a message through the factory or parses raw text with parse, then
 * usually sends it through roundTrip and finds elements again with child, comparing against Name
 * values made from the same namespace and prefix. The tests check that the content survives the
 * trip: header actor and mustUnderstand, escaped attribute and text values, inherited namespace
 * declarations, fault fields, and multipart attachments with their MIME headers. The last test
 * expects SOAPException for inputs that are not a SOAP 1.1 envelope. The helpers are static and
 * keep no state, so the tests share nothing.
 */
package com.fensalor.xml.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.junit.Test;

/**
 * SAAJ messages built through MessageFactory.newInstance(), written with writeTo after
 * saveChanges and parsed back with createMessage(MimeHeaders, InputStream).
 */
public class SOAPMessageTest {

    /**
     * Namespace of the header, body and detail names built in the tests; the assertions rebuild
     * their Names from it, so both sides stay in step.
     */
    private static final String NS = "urn:test";

    /**
     * Declared only on the Envelope in the parse test, so an element below it can resolve this URI
     * only through its ancestors.
     */
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** Writes the message and parses the bytes back with the headers it was written with. */
    public static SOAPMessage roundTrip(SOAPMessage message) throws Exception {
        // saveChanges has to run before writeTo and getMimeHeaders, so the Content-Type read
        // afterwards describes the bytes just written.
        message.saveChanges();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(out);
        // The parser gets the writer's own headers; for multipart output the Content-Type carries
        // the boundary that separates the parts.
        return MessageFactory.newInstance().createMessage(message.getMimeHeaders(),
                new ByteArrayInputStream(out.toByteArray()));
    }

    /**
     * Only Content-Type is set, and the text is always encoded as UTF-8 whatever charset the
     * content type names.
     */
    static SOAPMessage parse(String contentType, String text) throws Exception {
        MimeHeaders headers = new MimeHeaders();
        headers.addHeader("Content-Type", contentType);
        return MessageFactory.newInstance().createMessage(headers,
                new ByteArrayInputStream(text.getBytes("UTF-8")));
    }

    /**
     * Takes only the first child with that name; callers use it only where exactly one such child
     * is expected.
     */
    static SOAPElement child(SOAPElement parent, Name name) {
        return (SOAPElement) parent.getChildElements(name).next();
    }

    @Test
    public void messageIsWrittenAndParsedBackWithItsContent() throws Exception {
        SOAPMessage message = MessageFactory.newInstance().createMessage();
        SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
        Name token = envelope.createName("token", "t", NS);
        SOAPHeaderElement header = envelope.getHeader().addHeaderElement(token);
        // The actor is what examineHeaderElements selects on after parsing, and mustUnderstand is
        // checked to come back true.
        header.setActor("urn:actor");
        header.setMustUnderstand(true);
        header.addTextNode("abc");
        Name op = envelope.createName("op", "m", NS);
        SOAPElement body = envelope.getBody().addBodyElement(op);
        body.addNamespaceDeclaration("x", "urn:x");
        // The value holds a quote, an ampersand and angle brackets, so it only matches again if
        // the writer escapes them inside the attribute.
        body.addAttribute(envelope.createName("kind"), "a \"b\" & <c>");
        body.addChildElement("arg").addTextNode("a <b> & c");
        // The text x:y has the form of a prefixed name but stays plain text; prefix x resolves
        // through the declaration made on the body element above.
        body.addChildElement("q", "x").addTextNode("x:y");

        SOAPMessage parsed = roundTrip(message);
        // Without attachments the message is expected as a single XML part, with the charset named
        // in lower case.
        assertEquals("text/xml; charset=utf-8", parsed.getMimeHeaders().getHeader("Content-Type")[0]);
        SOAPEnvelope env = parsed.getSOAPPart().getEnvelope();
        // Exactly one header targets urn:actor, so after the first element the iterator must be
        // empty.
        Iterator headers = env.getHeader().examineHeaderElements("urn:actor");
        SOAPHeaderElement h = (SOAPHeaderElement) headers.next();
        assertFalse(headers.hasNext());
        assertEquals(token, h.getElementName());
        assertTrue(h.getMustUnderstand());
        assertEquals("abc", h.getValue());
        SOAPElement b = child(env.getBody(), op);
        assertEquals("a \"b\" & <c>", b.getAttributeValue(env.createName("kind")));
        assertEquals("a <b> & c", child(b, env.createName("arg")).getValue());
        // Looking q up by its full name with URI urn:x proves the prefix declaration on its parent
        // survived the trip.
        SOAPElement q = child(b, env.createName("q", "x", "urn:x"));
        assertEquals("x:y", q.getValue());
        assertEquals("urn:x", q.getNamespaceURI("x"));
    }

    @Test
    public void parsedNamespaceDeclarationsKeepTheirPrefixes() throws Exception {
        // The envelope declares xsd and the SOAP prefix, op declares m, and arg has neither a
        // prefix nor a default namespace.
        SOAPMessage parsed = parse("text/xml", "<SOAP-ENV:Envelope"
                + " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"" + XSD + "\">"
                + "<SOAP-ENV:Body><m:op xmlns:m=\"" + NS + "\"><arg>1</arg></m:op></SOAP-ENV:Body>"
                + "</SOAP-ENV:Envelope>");
        SOAPElement op = child(parsed.getSOAPPart().getEnvelope().getBody(), new NameImpl("op", "m", NS));
        assertEquals(XSD, op.getNamespaceURI("xsd"));
        // No default namespace is declared anywhere, so the empty prefix is expected to give the
        // empty string.
        assertEquals("", op.getNamespaceURI(""));

        // written again, the unprefixed element stays in no namespace
        SOAPElement again = child(roundTrip(parsed).getSOAPPart().getEnvelope().getBody(),
                new NameImpl("op", "m", NS));
        // The Name has no URI, so the lookup only succeeds if writing did not move arg into a
        // namespace.
        assertEquals("1", child(again, new NameImpl("arg")).getValue());
    }

    @Test
    public void faultIsWrittenAndParsedBack() throws Exception {
        SOAPMessage message = MessageFactory.newInstance().createMessage();
        SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
        SOAPFault fault = envelope.getBody().addFault();
        // The fault code is given as a prefixed string and must come back as exactly the same
        // string.
        fault.setFaultCode("SOAP-ENV:Client");
        fault.setFaultString("bad request");
        fault.setFaultActor("urn:actor");
        Name reason = envelope.createName("reason", "e", NS);
        fault.addDetail().addDetailEntry(reason).addTextNode("missing part");

        SOAPBody body = roundTrip(message).getSOAPPart().getEnvelope().getBody();
        assertTrue(body.hasFault());
        SOAPFault f = body.getFault();
        assertEquals("SOAP-ENV:Client", f.getFaultCode());
        assertEquals("bad request", f.getFaultString());
        assertEquals("urn:actor", f.getFaultActor());
        // Only the first detail entry is read; it is the only one added.
        DetailEntry entry = (DetailEntry) f.getDetail().getDetailEntries().next();
        assertEquals(reason, entry.getElementName());
        assertEquals("missing part", entry.getValue());
    }

    @Test
    public void attachmentsAreWrittenAsMultipartAndParsedBackWithTheirHeaders() throws Exception {
        SOAPMessage message = MessageFactory.newInstance().createMessage();
        SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
        envelope.getBody().addBodyElement(envelope.createName("op", "m", NS)).addTextNode("see parts");
        AttachmentPart text = message.createAttachmentPart("hello", "text/plain");
        text.setMimeHeader("Content-Id", "<text@test>");
        message.addAttachmentPart(text);
        AttachmentPart xml = message.createAttachmentPart("<a>b</a>", "text/xml");
        xml.setMimeHeader("Content-Id", "<xml@test>");
        // setMimeHeader replaces any earlier value, while addMimeHeader appends one, so X-Note is
        // an extra header next to Content-Id.
        xml.addMimeHeader("X-Note", "second");
        message.addAttachmentPart(xml);

        SOAPMessage parsed = roundTrip(message);
        // Only the prefix is compared, because the rest of the header carries a generated
        // boundary.
        assertTrue(parsed.getMimeHeaders().getHeader("Content-Type")[0].startsWith("multipart/related;"));
        SOAPElement op = child(parsed.getSOAPPart().getEnvelope().getBody(), envelope.createName("op", "m", NS));
        assertEquals("see parts", op.getValue());
        assertEquals(2, parsed.countAttachments());
        Iterator it = parsed.getAttachments();
        AttachmentPart first = (AttachmentPart) it.next();
        // The first attachment returned is the one added first, so attachments keep their order.
        assertEquals("hello", first.getContent());
        assertEquals("text/plain", first.getMimeHeader("Content-Type")[0]);
        assertEquals("<text@test>", first.getMimeHeader("Content-Id")[0]);

        // getAttachments(MimeHeaders) returns the parts that carry all the given headers; matching
        // on Content-Id alone selects just the xml part.
        MimeHeaders match = new MimeHeaders();
        match.addHeader("Content-Id", "<xml@test>");
        it = parsed.getAttachments(match);
        AttachmentPart second = (AttachmentPart) it.next();
        assertFalse(it.hasNext());
        assertEquals("<a>b</a>", second.getContent());
        assertEquals("text/xml", second.getMimeHeader("Content-Type")[0]);
        assertEquals("second", second.getMimeHeader("X-Note")[0]);
    }

    @Test
    public void messagesThatAreNotSOAPEnvelopesAreRejected() throws Exception {
        // An envelope in the SOAP envelope namespace with no Body, used as the XML of three of the
        // cases.
        String noBody = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"/>";
        // The cases in order: an envelope in no namespace, a missing Body, text that is not XML, a
        // text/plain content type, and multipart whose type parameter is application/xml.
        String[][] cases = {
            {"text/xml", "<Envelope><Body/></Envelope>"},
            {"text/xml", noBody},
            {"text/xml", "not xml"},
            {"text/plain", noBody},
            {"multipart/related; type=\"application/xml\"; boundary=b", "--b\r\n\r\n" + noBody + "\r\n--b--\r\n"},
        };
        // Only SOAPException is caught, so the AssertionError from fail, or any other exception,
        // ends the test as a failure.
        for (int i = 0; i < cases.length; i++) {
            try {
                parse(cases[i][0], cases[i][1]);
                fail("accepted " + cases[i][1]);
            } catch (SOAPException expected) {
            }
        }
    }
}
