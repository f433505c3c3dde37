// Stand-in for the host application server's J2EE deployer service: it keeps each enterprise
// archive under DIR/applications/<name>/, unpacks it and runs its web modules in Jetty.
package com.fensalor.server;

import com.fensalor.util.FileUtil;
import com.fensalor.util.RemoteBuffer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Deploys enterprise archives. An application named N lives in DIR/applications/N/: the archive
 * as N.ear and its content unpacked in expanded/. Each web module named in the archive's
 * META-INF/application.xml runs as a Jetty WebAppContext at its context root.
 */
public class J2EEDeployer implements J2EEDeployerMBean {

    public static final String OBJECT_NAME = "fensalor:name=J2EEDeployer,j2eeType=Service";

    private static final String EXPANDED = "expanded";

    private File applicationsDir;

    private File realmFile;

    private ContextHandlerCollection contexts;

    private MBeanServer server;

    /** deployed applications by name */
    private Hashtable applications = new Hashtable();

    /**
     * The web modules are added to contexts, which must be started, and get their users and roles
     * from realmFile.
     */
    public J2EEDeployer(File applicationsDir, File realmFile, ContextHandlerCollection contexts, MBeanServer server) {
        this.applicationsDir = applicationsDir;
        this.realmFile = realmFile;
        this.contexts = contexts;
        this.server = server;
    }

    /**
     * Writes the archive, unpacks it and starts the application. An application already deployed
     * under this name is undeployed first. virtualHost, baseContext and startType are not used:
     * the context roots come from application.xml, and the web services service starts its
     * services itself.
     */
    public ObjectName deploy(String name, RemoteBuffer ear, String virtualHost, String baseContext, String startType) throws Exception {
        if (applications.containsKey(name))
            undeploy(name);
        File dir = new File(applicationsDir, name);
        FileUtil.removeDir(dir);
        dir.mkdirs();
        File archive = new File(dir, name + ".ear");
        OutputStream out = new FileOutputStream(archive);
        try {
            out.write(ear.getBytes());
        } finally {
            out.close();
        }
        FileUtil.unpackJarFile(archive, new File(dir, EXPANDED));
        try {
            return start(name);
        } catch (Exception e) {
            FileUtil.removeDir(dir);
            throw e;
        }
    }

    public void undeploy(String name) throws Exception {
        Application app = (Application) applications.remove(name);
        if (app == null)
            throw new Exception("No application named " + name + " is deployed.");
        try {
            stop(app);
        } finally {
            FileUtil.removeDir(new File(applicationsDir, name));
        }
    }

    /**
     * Starts every application found under the applications directory, as the server does at
     * start. One that fails is reported and skipped.
     */
    public void redeployAll() {
        File[] dirs = applicationsDir.listFiles();
        if (dirs == null)
            return;
        for (int i = 0; i < dirs.length; i++) {
            if (!new File(dirs[i], EXPANDED).isDirectory())
                continue;
            try {
                start(dirs[i].getName());
            } catch (Exception e) {
                System.err.println("Cannot start application " + dirs[i].getName() + ": " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops every application, leaving its files in place for the next start.
     */
    public void stopAll() {
        Object[] names = applications.keySet().toArray();
        for (int i = 0; i < names.length; i++) {
            try {
                stop((Application) applications.remove(names[i]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the web modules of the unpacked application and registers its MBean.
     */
    private ObjectName start(String name) throws Exception {
        File expanded = new File(new File(applicationsDir, name), EXPANDED);
        Application app = new Application(expanded);
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(expanded, "META-INF/application.xml"));
            NodeList webs = doc.getElementsByTagName("web");
            for (int i = 0; i < webs.getLength(); i++) {
                Element web = (Element) webs.item(i);
                String uri = text(web, "web-uri");
                String root = text(web, "context-root");
                app.webModules.add(startWebModule(new File(expanded, uri), root.startsWith("/") ? root : "/" + root));
            }
            app.objectName = new ObjectName("fensalor:j2eeType=J2EEApplication,name=" + name);
            server.registerMBean(app, app.objectName);
        } catch (Exception e) {
            stop(app);
            throw e;
        }
        applications.put(name, app);
        return app.objectName;
    }

    /**
     * The product's own classes (com.fensalor.) always come from the server's class loader, so the
     * RPCServlet of every web module reaches the one WSService of the server; the service's own
     * classes and ties come from the web module.
     */
    private WebAppContext startWebModule(File dir, String contextPath) throws Exception {
        WebAppContext web = new WebAppContext();
        web.setContextPath(contextPath);
        web.setWar(dir.getAbsolutePath());
        web.addSystemClass("com.fensalor.");
        web.setThrowUnavailableOnStartupException(true);
        web.getSecurityHandler().setLoginService(new HashLoginService(contextPath, realmFile.getPath()));
        contexts.addHandler(web);
        try {
            web.start();
        } catch (Exception e) {
            contexts.removeHandler(web);
            throw e;
        }
        return web;
    }

    private void stop(Application app) throws Exception {
        try {
            app.stop();
        } finally {
            for (int i = 0; i < app.webModules.size(); i++)
                contexts.removeHandler((WebAppContext) app.webModules.get(i));
            if (app.objectName != null && server.isRegistered(app.objectName))
                server.unregisterMBean(app.objectName);
        }
    }

    private static String text(Element parent, String tag) {
        return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
    }
}
