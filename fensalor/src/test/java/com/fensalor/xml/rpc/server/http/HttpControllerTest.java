/*
 * Tests the HTTP side of the server with servlet objects faked by dynamic proxies that share one
 * map. One test writes a WSDL file under a temporary application base and registers a port whose
 * description points at it. It then checks that writeWSDLDocument sends the file unchanged apart
 * from line endings, and that any declared length matches the bytes sent. The other test registers
 * a started port that returns a message with an attachment, posts an envelope through RPCServlet,
 * and checks that the body sent begins with the boundary named in the Content-Type header the
 * servlet added.
 */
package com.fensalor.xml.rpc.server.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fensalor.xml.rpc.server.WSAppDescription;
import com.fensalor.xml.rpc.server.WSPort;
import com.fensalor.xml.rpc.server.WSPortDescription;
import com.fensalor.xml.rpc.server.WSService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.mail.internet.ContentType;
import javax.servlet.ReadListener;
import javax.servlet.ServletConfig;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.rpc.server.ServletEndpointContext;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * GET <location>?wsdl sends the whole WSDL file of the port; a POST is answered with the reply
 * exactly as its headers describe it.
 */
public class HttpControllerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A request, response or servlet config: getters answer what calls holds under their name;
     * other calls are recorded, a header under its name.
     */
    private static Object fake(Class type, final Map calls, final PrintWriter writer) {
        // getWriter returns the given writer and getRequestURI always returns /shop/shop, the key
        // the ports are registered under; other getters return calls.get(name), which is null when
        // absent.
        return Proxy.newProxyInstance(HttpControllerTest.class.getClassLoader(), new Class[] {type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("getWriter"))
                    return writer;
                if (method.getName().equals("getRequestURI"))
                    return "/shop/shop";
                if (method.getName().startsWith("get"))
                    return calls.get(method.getName());
                // Any other call stores its last argument: setContentLength(n) leaves n under
                // setContentLength, addHeader(name, value) leaves value under the header name, and
                // a call without arguments stores null.
                calls.put(method.getName().equals("addHeader") ? args[0] : method.getName(), args == null ? null : args[args.length - 1]);
                return null;
            }
        });
    }

    @Test
    public void wsdlIsSentWhole() throws Exception {
        // Several lines and a trailing newline, so that a lost, extra or reordered line shows in
        // the comparison.
        String wsdl = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<definitions name=\"shop\">\n  <service name=\"shop\"/>\n</definitions>\n";
        File base = tmp.getRoot();
        new File(base, "public-html/WEB-INF").mkdirs();
        OutputStream out = new FileOutputStream(new File(base, "public-html/WEB-INF/shop.wsdl"));
        out.write(wsdl.getBytes("UTF-8"));
        out.close();
        WSAppDescription app = new WSAppDescription();
        // The base is the temporary folder, and the port's wsdl path is relative to it.
        app.setBase(base.getPath());
        WSPortDescription desc = new WSPortDescription();
        desc.wsdl = "public-html/WEB-INF/shop.wsdl";
        desc.setAppDescription(app);
        // The port is never started; the WSDL is served without it.
        new WSService().getWSPorts().put("/shop/shop", new WSPort(desc));

        Map calls = new HashMap();
        StringWriter body = new StringWriter();
        PrintWriter writer = new PrintWriter(body);
        HttpController.writeWSDLDocument((HttpServletRequest) fake(HttpServletRequest.class, calls, null),
                                         (HttpServletResponse) fake(HttpServletResponse.class, calls, writer));
        // PrintWriter may buffer, so it is flushed before the text is read.
        writer.flush();

        // The expected text puts the platform line separator in place of each newline.
        assertEquals(wsdl.replace("\n", System.lineSeparator()), body.toString());
        // A declared length must cover every byte sent, or the client reads a truncated WSDL.
        if (calls.containsKey("setContentLength"))
            assertEquals(body.toString().getBytes("UTF-8").length, ((Integer) calls.get("setContentLength")).intValue());
    }

    @Test
    public void replyWithAttachmentIsSentWithItsOwnBoundary() throws Exception {
        final SOAPMessage answer = MessageFactory.newInstance().createMessage();
        answer.getSOAPPart().getEnvelope();
        answer.addAttachmentPart(answer.createAttachmentPart("note", "text/plain"));
        WSPortDescription desc = new WSPortDescription();
        desc.setAppDescription(new WSAppDescription());
        // An anonymous port that reports STARTED and returns the prepared message, so the
        // servlet's sending of the reply is tested without a tie.
        new WSService().getWSPorts().put("/shop/shop", new WSPort(desc) {
            public int getState() {
                return STARTED;
            }
            public SOAPMessage invoke(ServletEndpointContext cx) {
                return answer;
            }
        });
        final InputStream request = new ByteArrayInputStream("<Envelope xmlns=\"http://schemas.xmlsoap.org/soap/envelope/\"><Body/></Envelope>".getBytes("UTF-8"));
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        Map calls = new HashMap();
        // The servlet sees one request header, Content-Type with value text/xml; each enumeration
        // can be read through only once.
        calls.put("getHeaderNames", Collections.enumeration(Collections.singleton("Content-Type")));
        calls.put("getHeaders", Collections.enumeration(Collections.singleton("text/xml")));
        // Reads come from the fixed envelope bytes; isReady is always true, so reads block as in
        // plain servlet I/O.
        calls.put("getInputStream", new ServletInputStream() {
            public int read() throws IOException { return request.read(); }
            public boolean isFinished() { return false; }
            public boolean isReady() { return true; }
            public void setReadListener(ReadListener listener) {}
        });
        // Every byte the servlet writes is collected in sent.
        calls.put("getOutputStream", new ServletOutputStream() {
            public void write(int b) { sent.write(b); }
            public boolean isReady() { return true; }
            public void setWriteListener(WriteListener listener) {}
        });
        RPCServlet servlet = new RPCServlet();
        // The config fake shares calls, so getters called during init read the same map.
        servlet.init((ServletConfig) fake(ServletConfig.class, calls, null));
        servlet.doPost((HttpServletRequest) fake(HttpServletRequest.class, calls, null),
                       (HttpServletResponse) fake(HttpServletResponse.class, calls, null));

        // Only addHeader stores under the header name, so this reads the Content-Type the servlet
        // added that way; the cast fails if it is missing.
        String boundary = new ContentType((String) calls.get("Content-Type")).getParameter("boundary");
        // A multipart body opens with -- and its boundary; if the body's boundary differed from
        // the header's, the client could not split the parts.
        assertTrue(boundary, sent.toString("UTF-8").startsWith("--" + boundary));
    }
}
