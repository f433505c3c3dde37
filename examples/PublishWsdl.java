/*
 * Starts an embedded Jetty server on a loopback port picked by the system and mounts one servlet
 * that answers each GET by handing it to a WSDLPublisher, along with the shop's document model and
 * the module that maps its port to a request path. It then fetches the primary WSDL and the
 * imported schema by their query strings and prints both. The server is stopped even if a fetch
 * fails. The model and module are built before the anonymous servlet, which captures them as
 * effectively final locals.
 */
import com.fensalor.xml.ws.binding.BindingImpl;
import com.fensalor.xml.ws.connection.SOAPConnection;
import com.fensalor.xml.ws.deploy.runtime.WebServiceModule;
import com.fensalor.xml.ws.invocation.MessageInvokeContext;
import com.fensalor.xml.ws.model.ServiceID;
import com.fensalor.xml.ws.model.WebServiceModel;
import com.fensalor.xml.ws.model.WsdlClosure;
import com.fensalor.xml.ws.wsdl.WSDLPublisher;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.ws.soap.SOAPBinding;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Serves examples/wsdl/shop.wsdl and the schema it imports at /shop/ShopService on a free local
 * port, then fetches both: the soap:address and the import location point back at the server.
 * Run from the checkout's root.
 */
public class PublishWsdl {

    public static void main(String[] args) throws Exception {
        // Lowers Jetty's log level through a system property, set before any Jetty object is
        // created, so that only warnings are mixed into the printed documents.
        System.setProperty("org.eclipse.jetty.LEVEL", "WARN");
        // The caller's part: the service's documents, its binding and where its port is deployed.
        File dir = new File("examples/wsdl");
        WsdlClosure closure = new WsdlClosure(new File(dir, "shop.wsdl").toURI().toURL());
        // The symbol "xsd=1" is the same string the fetch loop below puts after '?', so the two
        // must stay in step.
        closure.addDoc("xsd=1", new File(dir, "shop.xsd").toURI().toURL());
        WebServiceModel model = new WebServiceModel(closure, new BindingImpl(SOAPBinding.SOAP11HTTP_BINDING));
        WebServiceModule module = new WebServiceModule();
        // The request path is relative to the context, so "ShopService" joined with the context
        // path "/shop" gives the /shop/ShopService path the servlet is mapped at.
        module.addRequestPath(new ServiceID("urn:shop", "ShopService", "ShopPort"), "ShopService");

        HttpServlet servlet = new HttpServlet() {
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
                // A new publisher is built for each request because its context wraps that
                // request's own connection.
                new WSDLPublisher(new MessageInvokeContext(new SOAPConnection(req, resp))).publishWSDL(model, module);
            }
        };
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        // Port 0 asks the system for any free port; the port actually bound is read back with
        // getLocalPort once the server has started.
        connector.setPort(0);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/shop");
        context.addServlet(new ServletHolder(servlet), "/ShopService");
        server.setHandler(context);
        server.start();
        try {
            // getLocalPort gives the bound port only after start, and the path matches the context
            // path plus the servlet mapping.
            String base = "http://127.0.0.1:" + connector.getLocalPort() + "/shop/ShopService";
            for (String query : new String[] { "wsdl", "xsd=1" }) {
                System.out.println("== " + base + "?" + query);
                // try-with-resources closes each connection's stream; the bytes are decoded as
                // UTF-8 before printing.
                try (InputStream in = new URL(base + "?" + query).openStream()) {
                    System.out.println(new String(in.readAllBytes(), "UTF-8"));
                }
            }
        } finally {
            // Stopping in finally keeps a failed fetch from leaving the server running and the JVM
            // alive.
            server.stop();
        }
    }
}
