/*
 * Drives a WSPort backed by a test tie whose four operations answer with their own names. The
 * tests check how the port picks an operation from the SOAPAction and the body element name, that
 * it refuses document style, that WSService answers a stopped port with a fault, and that ports
 * with the same name in two applications run apart. Each call builds a new message with one body
 * element in urn:test, wraps it in a message context with an optional soapAction property, and
 * passes it to the port; the answer is the local name of the reply's first body element.
 */
package com.fensalor.xml.rpc.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.xml.rpc.soap.SOAPMessageContextImpl;

import java.rmi.ServerException;
import java.util.Iterator;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;

import org.junit.Test;

/**
 * A port answers the operation that its SOAPAction and body element name select, and a stopped
 * port is answered with a fault.
 */
public class WSPortTest {

    /** The service object the tie calls: no methods are needed, the tie answers itself. */
    public static class Endpoint {
    }

    /**
     * Four operations without parameters: alpha (action "alpha"), beta and gamma (both action
     * ""), and the document style doc (action "doc"), which the port refuses. Each answers its own
     * name.
     */
    public static class Tie extends RPCTie {
        /**
         * Names the endpoint class the tie serves; Endpoint has no methods because invoke below
         * answers without it.
         */
        public Tie() {
            setEndpointClassName(Endpoint.class.getName());
        }

        /**
         * beta and gamma share the empty action, so only the element name can choose between them.
         */
        protected WSDLOperationInfo[] getAllWsdlOperationInfo() {
            WSDLOperationInfo doc = op("doc", "doc");
            doc.setOperationStyle("document");
            return new WSDLOperationInfo[] {op("alpha", "alpha"), op("beta", ""), op("gamma", ""), doc};
        }

        /**
         * Returns the operation name as the single return value, so the reply element's name shows
         * which operation ran.
         */
        public Object[] invoke(String operationName, Object[] parameters, String soapAction) {
            return new Object[] {operationName};
        }

        /**
         * Each operation takes no parameters, returns xsd:string as java.lang.String, and uses
         * urn:test, the namespace call puts the body element in.
         */
        private static WSDLOperationInfo op(String name, String action) {
            WSDLTypeInfo type = new WSDLTypeInfo();
            type.setJavaTypeName("java.lang.String");
            type.setXmlTypeName("xsd:string");
            ReturnInfo ret = new ReturnInfo();
            ret.setTypeInfo(type);
            WSDLOperationInfo info = new WSDLOperationInfo();
            info.setOperationName(name);
            info.setParamInfos(new ParameterInfo[0]);
            info.setReturnInfo(ret);
            info.setSoapAction(action);
            info.setNamespaceURI("urn:test");
            return info;
        }
    }

    private static WSPort port(MBeanServer server) throws Exception {
        return port(server, "app");
    }

    /**
     * Each port belongs to its own application named appName and is registered in the server
     * before any test starts it.
     */
    private static WSPort port(MBeanServer server, String appName) throws Exception {
        WSAppDescription app = new WSAppDescription();
        app.setName(appName);
        WSPortDescription desc = new WSPortDescription();
        desc.name = "TestPort";
        desc.tie = Tie.class.getName();
        desc.setAppDescription(app);
        WSPort port = new WSPort(desc);
        server.registerMBean(port, null);
        return port;
    }

    /**
     * The soapAction property is set only when an action is given; leaving it unset makes the port
     * match by element name.
     */
    private static ServletEndpointContextImpl call(String soapAction, String element) throws Exception {
        SOAPMessage msg = MessageFactory.newInstance().createMessage();
        SOAPEnvelope env = msg.getSOAPPart().getEnvelope();
        env.getBody().addBodyElement(env.createName(element, "ns", "urn:test"));
        SOAPMessageContextImpl smc = new SOAPMessageContextImpl();
        if (soapAction != null)
            smc.setProperty("com.fensalor.constants.webservice.soapAction", soapAction);
        smc.setMessage(msg);
        ServletEndpointContextImpl sec = new ServletEndpointContextImpl();
        sec.setMessageContext(smc);
        return sec;
    }

    private static SOAPElement firstBodyElement(SOAPMessage msg) throws Exception {
        // The first child of the reply body is the answer; next throws NoSuchElementException if
        // the body is empty.
        Iterator it = msg.getSOAPPart().getEnvelope().getBody().getChildElements();
        return (SOAPElement) it.next();
    }

    private static String answer(WSPort port, String soapAction, String element) throws Exception {
        return firstBodyElement(port.invoke(call(soapAction, element))).getElementName().getLocalName();
    }

    @Test
    public void operationIsFoundBySoapActionThenElementName() throws Exception {
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        WSPort port = port(server);
        // The port must be started before invoke, as the stopped-port test shows.
        port.start();
        // One operation with the action wins whatever the element; the quotes and the part up to
        // the last '/' are dropped, and case is ignored.
        assertEquals("alphaResponse", answer(port, "\"urn:shop/ALPHA\"", "beta"));
        // Several operations with the action: the element name picks among them.
        assertEquals("gammaResponse", answer(port, "\"\"", "gamma"));
        // The empty action matches both beta and gamma, and the element beta selects beta.
        assertEquals("betaResponse", answer(port, "\"\"", "beta"));
        // No SOAPAction: the element name is matched, ignoring case, against actions and names.
        assertEquals("alphaResponse", answer(port, null, "Alpha"));
        // GAMMA matches no action but matches the name gamma when case is ignored.
        assertEquals("gammaResponse", answer(port, null, "GAMMA"));
        try {
            // delta matches no action and no name, so the exception must name what was asked for.
            port.invoke(call(null, "delta"));
            fail("an operation the port lacks was answered");
        } catch (ProcedureNotPresentException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("delta") >= 0);
        }
    }

    @Test(expected = ServerException.class)
    public void documentOperationIsRefused() throws Exception {
        WSPort port = port(MBeanServerFactory.newMBeanServer());
        port.start();
        // doc is found by its action, but it is document style, so the port refuses it with
        // ServerException.
        port.invoke(call("\"doc\"", "doc"));
    }

    @Test
    public void stoppedPortIsAnsweredWithFault() throws Exception {
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        // The service's port map is keyed by URI path, and processMessage receives that same key.
        WSService service = new WSService();
        WSPort port = port(server);
        service.getWSPorts().put("/app/test", port);

        // The port is registered but not started, so the service returns a fault whose detail says
        // not started instead of throwing.
        SOAPMessage reply = service.processMessage(call("\"alpha\"", "alpha"), "/app/test");
        SOAPBody body = reply.getSOAPPart().getEnvelope().getBody();
        assertTrue(body.hasFault());
        assertTrue(body.getFault().getDetail().getValue(), body.getFault().getDetail().getValue().indexOf("not started") >= 0);

        // Once the same port is started, the same request succeeds.
        port.start();
        reply = service.processMessage(call("\"alpha\"", "alpha"), "/app/test");
        assertEquals("alphaResponse", firstBodyElement(reply).getElementName().getLocalName());
    }

    @Test
    public void samePortNameInTwoApplications() throws Exception {
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        // Both ports are named TestPort in applications shop and secshop, so their registrations
        // in one server must not collide.
        WSPort first = port(server, "shop");
        WSPort second = port(server, "secshop");
        first.start();
        second.start();
        assertEquals("alphaResponse", answer(second, "\"alpha\"", "alpha"));
        // Stopping the first port must leave the second answering.
        first.stop();
        assertEquals("betaResponse", answer(second, "\"\"", "beta"));
    }
}
