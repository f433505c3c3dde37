// Stand-in for the application server that hosts the web services part: one Jetty server on one
// port runs the deployed web modules (J2EEDeployer) and the management calls (MEJBServlet), and
// the web services service (WSService) runs in the shared MBean server.
package com.fensalor.server;

import com.fensalor.naming.jndi.CNContextFactory;
import com.fensalor.util.Config;
import com.fensalor.xml.rpc.server.WSService;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * The stand-in server. Its home directory holds config/ (wsapps.xml, the registry of the web
 * services service, and realm.properties, the users and roles of secured web modules) and
 * applications/ (the deployed archives).
 */
public class Host {

    private int port;

    private File home;

    private Server server;

    private J2EEDeployer deployer;

    private WSService service;

    public Host(int port, File home) {
        this.port = port;
        this.home = home.getAbsoluteFile();
    }

    /**
     * Starts Jetty with the management path, registers the deployer, starts the applications
     * found under applications/, then creates, registers and starts the web services service,
     * which loads config/wsapps.xml.
     */
    public void start() throws Exception {
        System.setProperty("com.fensalor.home", home.getPath());
        // The web services code invokes attribute getters (getPath, getWebServiceInfos) as
        // operations, which the JDK's MBean server allows only with this property.
        System.setProperty("jmx.invoke.getters", "true");
        new File(home, "config").mkdirs();
        // Jetty's login service needs the users file to exist; a new home gets an empty one.
        File realm = new File(home, "config/realm.properties");
        if (!realm.exists()) {
            Writer out = new FileWriter(realm);
            out.write("# user: password, role, ...\n");
            out.close();
        }
        File applications = new File(home, "applications");
        applications.mkdirs();
        MBeanServer mbs = Config.getMBeanServer();

        ContextHandlerCollection contexts = new ContextHandlerCollection();
        ServletContextHandler root = new ServletContextHandler();
        root.setContextPath("/");
        root.addServlet(new ServletHolder(new MEJBServlet(mbs)), CNContextFactory.MEJB_PATH);
        contexts.addHandler(root);
        server = new Server(port);
        server.setHandler(contexts);
        server.start();

        deployer = new J2EEDeployer(applications, realm, contexts, mbs);
        mbs.registerMBean(deployer, new ObjectName(J2EEDeployer.OBJECT_NAME));
        deployer.redeployAll();

        service = new WSService();
        mbs.registerMBean(service, null);
        service.start();
    }

    /**
     * Stops the web services service (it saves config/wsapps.xml), then the applications and
     * Jetty; the MBeans registered by start are unregistered.
     */
    public void stop() throws Exception {
        MBeanServer mbs = Config.getMBeanServer();
        try {
            ObjectName name = service.getObjectName();
            service.stop();
            mbs.unregisterMBean(name);
        } finally {
            deployer.stopAll();
            mbs.unregisterMBean(new ObjectName(J2EEDeployer.OBJECT_NAME));
            server.stop();
        }
    }

    /**
     * fensalor-server [-port N] [-home DIR]: defaults 6888 and ./fensalor-home. Runs until the
     * process is ended (Ctrl-C or kill), then stops the server.
     */
    public static void main(String[] args) {
        int port = 6888;
        File home = new File("fensalor-home");
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-port") && i + 1 < args.length) {
                port = Integer.parseInt(args[++i]);
            } else if (args[i].equals("-home") && i + 1 < args.length) {
                home = new File(args[++i]);
            } else {
                System.err.println("Usage: fensalor-server [-port N] [-home DIR]");
                System.exit(1);
            }
        }
        final Host host = new Host(port, home);
        try {
            host.start();
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    host.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        System.out.println("Fensalor server started on port " + port + ", home " + host.home);
    }
}
