/*
 * Checks that WSService keeps its list of applications in a file. On start it reads
 * config/wsapps.xml under the com.fensalor.home property, reads each application's endpoint file,
 * keys its ports by location path and starts the applications marked auto; on stop it rewrites the
 * file from its own state. The test writes two unpacked applications and a registry naming three,
 * then starts, stops and starts a service again, comparing name, base, start type and state each
 * time. Services register in the shared MBean server from Config, so every name in the WebServices
 * domain is unregistered between runs and at the end.
 */
package com.fensalor.xml.rpc.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.fensalor.xml.rpc.tools.ShopSources.write;

import com.fensalor.util.Config;
import com.fensalor.xml.rpc.tools.wsctl.WebServiceInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.xml.soap.SOAPMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Stopping the service writes config/wsapps.xml under com.fensalor.home; starting it again reads
 * the same applications back, with their ports, and starts those of start type auto. An entry
 * whose application cannot be read is dropped.
 */
public class WSServiceRegistryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An unpacked application with one port at the given path. */
    private static void application(File dir, String port, String path) throws Exception {
        // The location URL ends in the given path, which becomes the port's key in getWSPorts.
        write(new File(dir, "META-INF/fensalor-endpoints.xml"),
              "<!DOCTYPE fensalor-endpoints PUBLIC \"-//Fensalor//DTD Fensalor endpoints 2.1//EN\" \"fensalor-endpoints_2_1.dtd\">\n"
              + "<fensalor-endpoints><endpoint name=\"" + port + "\" uri=\"public-html\" interface=\"a.I\""
              + " implementation=\"a.Impl\" tie=\"a.I_Tie\" wsdl=\"public-html/WEB-INF/a.wsdl\" service=\"a\""
              + " location=\"http://127.0.0.1:1" + path + "\"/></fensalor-endpoints>\n");
    }

    /** name -> "base start state" of every application the service knows. */
    private static Map infos(WSService service) throws Exception {
        // TreeMap sorts by name, so the comparison does not depend on the order the service
        // reports applications in.
        Map map = new TreeMap();
        WebServiceInfo[] infos = service.getWebServiceInfos();
        for (int i = 0; i < infos.length; i++)
            map.put(infos[i].getName(), infos[i].getBaseContext() + " " + infos[i].getStartType() + " " + infos[i].getStateString());
        return map;
    }

    /** Removes what a started service registered in the shared MBean server. */
    private static void unregisterAll() throws Exception {
        MBeanServer ms = Config.getMBeanServer();
        // Queries every name in the WebServices domain once, then removes each one.
        Iterator it = ms.queryNames(new ObjectName("WebServices:*"), null).iterator();
        while (it.hasNext()) {
            // Unregistering a started application also unregisters its containers.
            ObjectName name = (ObjectName) it.next();
            // Names already removed along with their application earlier in the loop are skipped,
            // since unregistering them would throw InstanceNotFoundException.
            if (ms.isRegistered(name))
                ms.unregisterMBean(name);
        }
    }

    @Test
    public void registryIsWrittenAndReadBack() throws Exception {
        File home = tmp.getRoot();
        // Application two gets an absolute base and one a base relative to home, so both forms
        // must resolve and survive the rewrite.
        String two = new File(home, "apps/two").getPath();
        application(new File(home, "apps/one"), "OnePort", "/one/p");
        application(new File(two), "TwoPort", "/two/p");
        File registry = new File(home, "config/wsapps.xml");
        // The by hand comment marks the written file, and the gone entry names a directory that
        // does not exist, so it must be dropped.
        write(registry, "<!DOCTYPE wsapps PUBLIC \"-//Fensalor//DTD Fensalor Web Services 2.1//EN\" \"wsapps_2_1.dtd\">\n"
              + "<!-- by hand -->\n<wsapps><webservices name=\"one\" base=\"apps/one\" start=\"auto\"/>"
              + "<webservices name=\"two\" base=\"" + two + "\" start=\"manual\"/>"
              + "<webservices name=\"gone\" base=\"apps/gone\" start=\"auto\"/></wsapps>\n");
        String old = System.getProperty("com.fensalor.home");
        // The service reads the home property, so it is set before construction and restored in
        // finally.
        System.setProperty("com.fensalor.home", home.getPath());
        try {
            WSService service = new WSService();
            service.start();
            Map expected = new TreeMap();
            // one is auto and so Started, two is manual and so stays Stopped, and gone does not
            // appear.
            expected.put("one", "apps/one auto Started");
            expected.put("two", two + " manual Stopped");
            assertEquals(expected, infos(service));
            service.stop();
            String saved = new String(Files.readAllBytes(registry.toPath()), "UTF-8");
            // The missing comment shows that stop rewrote the file rather than leaving it as it
            // was.
            assertFalse(saved, saved.contains("by hand"));
            // The first service's MBeans must be gone before the second registers the same names.
            unregisterAll();

            WSService again = new WSService();
            again.start();
            assertEquals(expected, infos(again));
            // Ports of both applications are keyed by location path, including those of the
            // stopped application.
            assertTrue(again.getWSPorts().containsKey("/one/p"));
            assertTrue(again.getWSPorts().containsKey("/two/p"));
            again.stop();
        } finally {
            unregisterAll();
            if (old == null)
                System.clearProperty("com.fensalor.home");
            else
                System.setProperty("com.fensalor.home", old);
        }
    }

    @Test
    public void unknownUriIsAnsweredWithFault() throws Exception {
        // No port is keyed by /none, so the reply is a fault rather than an exception.
        SOAPMessage reply = new WSService().processMessage(new ServletEndpointContextImpl(), "/none");
        assertTrue(reply.getSOAPPart().getEnvelope().getBody().hasFault());
    }
}
