/*
 * Tests WSDLPublisher without a servlet container. Dynamic proxies replace the request and
 * response, answering only four request getters plus setContentType and getOutputStream, and
 * throwing on any other call. setUp writes a WSDL and a schema to a temporary folder, registers
 * four symbols (two of them for files that are never written), and maps the WSDL's port to the
 * path "Echo". Each test publishes one document chosen by query string. It then compares the
 * parsed output with the parsed source after setting the attributes the publisher is expected to
 * rewrite.
 */
package com.fensalor.xml.ws.wsdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.xml.ws.binding.BindingImpl;
import com.fensalor.xml.ws.connection.SOAPConnection;
import com.fensalor.xml.ws.deploy.runtime.WebServiceModule;
import com.fensalor.xml.ws.exception.JAXWSException;
import com.fensalor.xml.ws.invocation.MessageInvokeContext;
import com.fensalor.xml.ws.model.ServiceID;
import com.fensalor.xml.ws.model.WebServiceModel;
import com.fensalor.xml.ws.model.WsdlClosure;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WSDLPublisherTest {

    private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";

    private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";

    /**
     * The comment before the root, the WSDL import of abstract.wsdl, the schema import of
     * types.xsd and the port's old soap:address are what the WSDL test checks: the comment must be
     * kept, and the other three must be rewritten.
     */
    private static final String SVC_WSDL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!-- kept -->\n"
            + "<definitions xmlns=\"" + WSDL_NS + "\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\""
            + " xmlns:xsd=\"" + XSD_NS + "\" xmlns:tns=\"urn:t\" targetNamespace=\"urn:t\" name=\"T\">\n"
            + "  <import namespace=\"urn:a\" location=\"abstract.wsdl\"/>\n"
            + "  <types><xsd:schema targetNamespace=\"urn:t\">"
            + "<xsd:import namespace=\"urn:x\" schemaLocation=\"types.xsd\"/></xsd:schema></types>\n"
            + "  <service name=\"S\"><port name=\"P\" binding=\"tns:B\">"
            + "<soap:address location=\"http://old/place\"/></port></service>\n"
            + "</definitions>\n";

    /**
     * The include of more.xsd is the one reference the schema test expects to be rewritten.
     */
    private static final String TYPES_XSD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<xsd:schema xmlns:xsd=\"" + XSD_NS + "\" targetNamespace=\"urn:x\">\n"
            + "  <xsd:include schemaLocation=\"more.xsd\"/>\n  <xsd:element name=\"e\" type=\"xsd:string\"/>\n"
            + "</xsd:schema>\n";

    /**
     * The rule creates a new folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private WsdlClosure closure;

    private WebServiceModule module = new WebServiceModule();

    /**
     * Set by the response proxy; it stays null if setContentType is never called.
     */
    private String contentType;

    /**
     * JUnit creates a new test instance for each test method, so every test starts with an empty
     * buffer, which the proxied output stream fills.
     */
    private ByteArrayOutputStream out = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        // The WsdlClosure constructor registers this primary document under the symbol "wsdl".
        closure = new WsdlClosure(write("svc.wsdl", SVC_WSDL));
        // abstract.wsdl is registered but never written; no test fetches it, and its URL is what
        // maps the import in svc.wsdl to the symbol wsdl=1.
        closure.addDoc("wsdl=1", new File(folder.getRoot(), "abstract.wsdl").toURI().toURL());
        closure.addDoc("xsd=1", write("types.xsd", TYPES_XSD));
        closure.addDoc("xsd=2", new File(folder.getRoot(), "more.xsd").toURI().toURL());
        module.addRequestPath(new ServiceID("urn:t", "S", "P"), "Echo");
    }

    @Test
    public void wsdlGetsAddressAndImportsRewritten() throws Exception {
        publisher("wsdl").publishWSDL(model("http://schemas.xmlsoap.org/wsdl/soap/http"), module);

        // The publisher must declare UTF-8 XML before anything is compared.
        assertEquals("text/xml;charset=UTF-8", contentType);
        Document expected = parse(SVC_WSDL.getBytes(StandardCharsets.UTF_8));
        set(expected, WSDL_NS, "import", "location", "http://localhost:8080/ctx/svc?wsdl=1");
        set(expected, XSD_NS, "import", "schemaLocation", "http://localhost:8080/ctx/svc?xsd=1");
        set(expected, "http://schemas.xmlsoap.org/wsdl/soap/", "address", "location", "http://localhost:8080/ctx/Echo");
        // isEqualNode compares the whole DOM tree, including the comment, whitespace text nodes
        // and attribute values; if the check fails, the message shows the text that was written.
        assertTrue(out.toString("UTF-8"), expected.isEqualNode(parse(out.toByteArray())));
    }

    @Test
    public void schemaGetsIncludeRewritten() throws Exception {
        // A SOAP 1.2 HTTP binding URI must be accepted too; the schema has no address, so only the
        // include should change.
        publisher("xsd=1").publishWSDL(model("http://www.w3.org/2003/05/soap/bindings/HTTP/"), module);

        Document expected = parse(TYPES_XSD.getBytes(StandardCharsets.UTF_8));
        set(expected, XSD_NS, "include", "schemaLocation", "http://localhost:8080/ctx/svc?xsd=2");
        assertTrue(out.toString("UTF-8"), expected.isEqualNode(parse(out.toByteArray())));
    }

    @Test
    public void unsupportedBindingIsRefusedBeforeWriting() throws Exception {
        try {
            // The binding URI here is neither of the two accepted by the other tests.
            publisher("wsdl").publishWSDL(model("urn:other-binding"), module);
            fail("JAXWSException expected");
        } catch (JAXWSException e) {
            assertEquals("Unsupported bindingId : urn:other-binding", e.getMessage());
        }
        // Neither a content type nor any bytes may reach the response, which shows the binding is
        // checked before the response is touched.
        assertNull(contentType);
        assertEquals(0, out.size());
    }

    /**
     * Writes the text as UTF-8 into the temporary folder and returns the file's URL, the form in
     * which WsdlClosure stores documents.
     */
    private URL write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.toURI().toURL();
    }

    private WebServiceModel model(String bindingId) {
        return new WebServiceModel(closure, new BindingImpl(bindingId));
    }

    /**
     * A publisher for a GET of http://localhost:8080/ctx/svc?query, answering into out.
     */
    private WSDLPublisher publisher(final String query) {
        // The four answers agree with one another: context /ctx, URI /ctx/svc and the given query.
        // Any other request method throws, so a new dependency of the publisher on the request
        // fails the test.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { HttpServletRequest.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getQueryString":
                        return query;
                    case "getRequestURL":
                        // A new StringBuffer is returned on every call because the servlet
                        // contract lets callers append to the one they get.
                        return new StringBuffer("http://localhost:8080/ctx/svc");
                    case "getRequestURI":
                        return "/ctx/svc";
                    case "getContextPath":
                        return "/ctx";
                    default:
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
        // Only write(int) is overridden, so every write, array writes included, reaches out one
        // byte at a time.
        final ServletOutputStream stream = new ServletOutputStream() {
            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
                throw new UnsupportedOperationException();
            }

            public void write(int b) {
                out.write(b);
            }
        };
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { HttpServletResponse.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "setContentType":
                        // The value is recorded so the tests can assert on it, or assert that it
                        // was never set.
                        contentType = (String) args[0];
                        return null;
                    case "getOutputStream":
                        return stream;
                    default:
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
        return new WSDLPublisher(new MessageInvokeContext(new SOAPConnection(request, response)));
    }

    private static Document parse(byte[] bytes) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getElementsByTagNameNS in set and for the
        // namespace-aware comparison of the two trees.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
    }

    /**
     * Each document has exactly one element of each kind the tests target, so item(0) is the
     * element to change.
     */
    private static void set(Document doc, String ns, String localName, String attr, String value) {
        ((Element) doc.getElementsByTagNameNS(ns, localName).item(0)).setAttribute(attr, value);
    }
}
