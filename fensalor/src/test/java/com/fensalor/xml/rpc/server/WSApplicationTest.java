/*
 * Tests applications, containers and operations against a private MBean server. An application
 * whose port fails to start throws and stays in Starting, while its stop still reaches the other
 * ports; a container whose port names no tie fails init with ServerException; an operation whose
 * SOAPAction contains colons still registers under an object name. The port helper links a port
 * description with its application in both directions.
 */
package com.fensalor.xml.rpc.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.rmi.ServerException;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

import org.junit.Test;

/**
 * An application starts and stops its ports through the MBean server; a container loads the tie
 * its port names; an operation registers under a name built from its SOAPAction.
 */
public class WSApplicationTest {

    /**
     * The port points at its application and the application's port map holds it under its name,
     * so the application sees every port made here when it starts or stops them.
     */
    private static WSPortDescription port(WSAppDescription app, String name) {
        WSPortDescription desc = new WSPortDescription();
        desc.name = name;
        desc.tie = WSPortTest.Tie.class.getName();
        desc.setAppDescription(app);
        app.getPorts().put(name, desc);
        return desc;
    }

    @Test
    public void portThatFailsFailsTheStartAndTheOthersStillStop() throws Exception {
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        WSAppDescription desc = new WSAppDescription();
        desc.setName("app");
        // A is never registered, so starting or stopping it through the server fails.
        new WSPort(port(desc, "A"));
        WSPort b = new WSPort(port(desc, "B"));
        server.registerMBean(b, null);
        WSApplication app = new WSApplication(desc);
        server.registerMBean(app, null);
        try {
            app.start();
            fail("the application started");
        } catch (Exception e) {
        }
        // A failed start leaves the state at Starting rather than moving to Started or back to
        // Stopped.
        assertEquals("Starting", app.getStateString());
        // B is started directly so that stop has a running port to stop even though A failed.
        b.start();
        app.stop();
        assertEquals("Stopped", b.getStateString());
    }

    @Test
    public void containerWithoutTieClassFailsToInit() throws Exception {
        WSAppDescription app = new WSAppDescription();
        WSPortDescription desc = port(app, "P");
        // With a null tie the container has no class to load.
        desc.tie = null;
        WSContainer bag = new WSContainer(new ServletEndpointContextImpl(), desc);
        try {
            bag.init(new ServletEndpointContextImpl());
            fail("the container inited");
        } catch (ServerException e) {
        }
        // A failed init must leave the container marked as not inited.
        assertFalse(bag.isInited());
    }

    @Test
    public void operationWithUrnSoapActionIsRegistered() throws Exception {
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        WSContainer bag = new WSContainer(new ServletEndpointContextImpl(), port(new WSAppDescription(), "P"));
        server.registerMBean(bag, null);
        WSDLOperationInfo info = new WSDLOperationInfo();
        info.setOperationName("add");
        // Colons are not allowed in an unquoted ObjectName value, so the registration shows that
        // the name built from this action is still valid.
        info.setSoapAction("urn:shop:add");
        WSOperation op = new WSOperation(new WSOperationDescription(info));
        op.setContianer(bag);
        op.setPortConfig(new WSPortConfig());
        server.registerMBean(op, null);
        assertTrue(server.isRegistered(op.getObjectName()));
    }
}
