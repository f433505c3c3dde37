package com.fensalor.xml.rpc.server.http;

import static org.junit.Assert.assertEquals;

import com.fensalor.xml.rpc.server.WSAppDescription;
import com.fensalor.xml.rpc.server.WSPort;
import com.fensalor.xml.rpc.server.WSPortDescription;
import com.fensalor.xml.rpc.server.WSService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * GET <location>?wsdl sends the whole WSDL file of the port.
 */
public class HttpControllerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A request or response made of the calls the controller makes: they are recorded. */
    private static Object fake(Class type, final Map calls, final PrintWriter writer) {
        return Proxy.newProxyInstance(HttpControllerTest.class.getClassLoader(), new Class[] {type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("getWriter"))
                    return writer;
                if (method.getName().equals("getRequestURI"))
                    return "/shop/shop";
                calls.put(method.getName(), args == null ? null : args[0]);
                return null;
            }
        });
    }

    @Test
    public void wsdlIsSentWhole() throws Exception {
        String wsdl = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<definitions name=\"shop\">\n  <service name=\"shop\"/>\n</definitions>\n";
        File base = tmp.getRoot();
        new File(base, "public-html/WEB-INF").mkdirs();
        OutputStream out = new FileOutputStream(new File(base, "public-html/WEB-INF/shop.wsdl"));
        out.write(wsdl.getBytes("UTF-8"));
        out.close();
        WSAppDescription app = new WSAppDescription();
        app.setBase(base.getPath());
        WSPortDescription desc = new WSPortDescription();
        desc.wsdl = "public-html/WEB-INF/shop.wsdl";
        desc.setAppDescription(app);
        new WSService().getWSPorts().put("/shop/shop", new WSPort(desc));

        Map calls = new HashMap();
        StringWriter body = new StringWriter();
        PrintWriter writer = new PrintWriter(body);
        HttpController.writeWSDLDocument((HttpServletRequest) fake(HttpServletRequest.class, calls, null),
                                         (HttpServletResponse) fake(HttpServletResponse.class, calls, writer));
        writer.flush();

        assertEquals(wsdl.replace("\n", System.lineSeparator()), body.toString());
        // A declared length must cover every byte sent, or the client reads a truncated WSDL.
        if (calls.containsKey("setContentLength"))
            assertEquals(body.toString().getBytes("UTF-8").length, ((Integer) calls.get("setContentLength")).intValue());
    }
}
