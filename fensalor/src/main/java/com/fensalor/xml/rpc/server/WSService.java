/*
 * Runs the web services as one managed service. On start it reads the application registry file,
 * builds a WSAppDescription per entry, registers each application with the MBean server and starts
 * those marked auto; on stop it writes the registry back and stops every application. The wsapps
 * map, keyed by application name, is the shared state that every management method reads; only
 * addApplication and deleteApplication change it. The wsports map, keyed by request uri, is read
 * by processMessage and getWSDLStream and is handed out live by getWSPorts. Install and uninstall
 * call the deployer MBean, then update wsapps and rewrite the registry.
 */
package com.fensalor.xml.rpc.server;

import com.fensalor.service.Service;
import com.fensalor.util.Config;
import com.fensalor.util.RemoteBuffer;
import com.fensalor.util.StringManager;
import com.fensalor.util.XmlUtil;
import com.fensalor.xml.dom.DOMBuilder;
import com.fensalor.xml.rpc.mapping.Java2XML;
import com.fensalor.xml.rpc.tools.wsctl.WebServiceInfo;
import com.fensalor.xml.writer.XmlWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.XMLReader;

/**
 * This class Service is used to start or stop the WebService.
 * <p>On start it loads the registered web service applications and starts those whose start type
 * is auto; on stop it saves the registry and stops all web service applications.
 */
public class WSService extends Service implements WSServiceMBean {
    public static final String SERVICE_NAME = "WebServices";
    public static final String OBJECT_NAME = "Service:name=WebServices";
    /**
     * Relative path; getFile resolves it against the com.fensalor.home property on both load and
     * save, so both use the same file.
     */
    private static final String APPLICATION_CONFIG_FILE = "config/wsapps.xml";
    public static final String ServiceManager_MBEANNAME = "DefaultDomain:type=ServiceManager";
    /**
     * The name getObjectName returns, so the service registers under this name rather than
     * OBJECT_NAME.
     */
    public static final String WSService_MBEANNAME = "fensalor:name=WebServices,j2eeType=Service";
    /**
     * The deployer MBean that installWebService calls with deploy and uninstallWebService calls
     * with undeploy.
     */
    public static final String J2EEDeployer_MBEANNAME = "fensalor:name=J2EEDeployer,j2eeType=Service";

    /* the most recently created service instance. */
    private static WSService instance = null;

    /* use the key of this hashmap to get port of web services .**/
    private Map wsports = new HashMap();

    /** use to store WSAppDescription object.* */
    private Map wsapps = new HashMap();

    /**localize */
    private static StringManager sm = StringManager.getManager(WSService.class);

    /**
     * This constructor is used to initiate WSService as default value.
     */
    public WSService() {
        // Same literal as SERVICE_NAME.
        super("WebServices");
        // Writes the static field through this, so each new instance replaces the previous one for
        // getInstance and for addApplication.
        this.instance = this;
    }

    /**
     * Returns null until a WSService has been constructed.
     */
    public static WSService getInstance() throws Exception {
        return instance;

    }

    /**
     * Both arguments are ignored and the name is always WSService_MBEANNAME.
     */
    protected ObjectName getObjectName(MBeanServer server, ObjectName name) throws Exception {
        return new ObjectName(WSService_MBEANNAME);
    }

    /**
     * Returns the live map, not a copy, so changes made by callers are what processMessage and
     * getWSDLStream later find.
     */
    public Map getWSPorts() {
        return wsports;
    }

    /**
     * Empty hook that doInit calls.
     */
    protected void initService() throws Exception {
    }

    protected void doInit() throws Exception {
        initService();
    }

    protected void doStart() throws Exception {
        startService();
    }

    protected void doStop() throws Exception {
        stopService();
    }

    /**
     * start all deployed ws.
     */
    protected void startService() throws Exception {
        // Loading must come first so wsapps holds the entries to start. Applications marked auto
        // are already started inside addApplication; startWSApps then starts only those still in
        // STOPPED state.
        loadRegistry();
        startWSApps();
    }

    /**
     * stop all deployed ws.
     */
    protected void stopService() throws Exception {
        // Saved before stopping, so the file matches wsapps even if a stop call throws.
        saveRegistry();
        stopWSApps();
    }


    /**
     * Process a SOAP Message Call for ServiceEdnPoint
     */
    public SOAPMessage processMessage(javax.xml.rpc.server.ServletEndpointContext sec, String uri) {
        WSPort port;
        String portKey = uri;
        // The request uri is used unchanged as the map key; a uri that differs in any character
        // finds no port.
        port = (WSPort) wsports.get(portKey);

        SOAPMessage resp = null;
        // Any failure, including an unknown uri or a port that is not started, goes
        // back to the client as a SOAP message built from the exception rather than being thrown.
        try {
            if (port == null) throw new Exception(sm.get("err.WSService.no_port", uri));
            // The servlet context is handed to the port before the state check, so even a port
            // that is not started receives it.
            port.setServletContext(sec.getServletContext());
            //if the port is not started we just responed with an exception
            if (port.getState() != WSPort.STARTED)
                throw new Exception(sm.get("err.WSPort.not_started"));

            resp = port.invoke(sec);

        } catch (Exception e) {
            //Now we have to respond the client with the exception
            e.printStackTrace();
            Java2XML mapper = new Java2XML();
            try {
                // The exception is passed as the only return value. If this mapping also fails,
                // resp stays null and null is returned.
                resp = mapper.makeReturnsToMessage(null, new Object[]{e});
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return resp;
    }

    /**
     * Get the WSDL stream for a port.
     */
    public InputStream getWSDLStream(String uri) throws Exception {
        // Same uri key as processMessage; an unknown uri throws instead of returning null.
        WSPort port = (WSPort) wsports.get(uri);
        if (port == null) throw new Exception(sm.get("err.WSService.get_WSDL.failed", uri));
        return port.getWSDLStream();
    }

    /**
     * load all web service apps. in config/wsapps.xml
     */
    private void loadRegistry() throws Exception {
        XMLReader parser;

        try {
            parser = XmlUtil.newXMLReader();
        } catch (Exception e) {
            // The cause of the parser failure is not chained, only the localized message is kept.
            throw new Exception(sm.get("err.WSService.XMLParser.create.failed"));
        }

        DOMBuilder builder;

        try {
            // A relative path is resolved against the com.fensalor.home property.
            File configFile = getFile(APPLICATION_CONFIG_FILE);

            builder = new DOMBuilder();
            builder.setXMLReader(parser);
            // DOCTYPE lookups are resolved through RPCResolver, which matters because saveRegistry
            // writes a DOCTYPE into the file.
            parser.setEntityResolver(RPCResolver.getDefaultResolver());
            parser.parse(configFile.toURL().toString());
        } catch (java.io.FileNotFoundException e) {
            //ignore file not exist
            //return silently, the file is written by saveRegistry.
            return;
        } catch (org.xml.sax.SAXParseException e) {
            throw new Exception(sm.get("err.appreg.app.config.parse"), e);
        } catch (Exception e) {
            throw new Exception(sm.get("err.appreg.app.config.load"), e);
        }

        // Only reached after a successful parse, so builder holds the whole document.
        org.w3c.dom.Document doc = builder.getDocument();
        org.w3c.dom.Element root = doc.getDocumentElement();
        // getElementsByTagName matches webservices elements at any depth under the root, in
        // document order.
        NodeList nlist = root.getElementsByTagName("webservices");
        Element element;

        // Stops when item returns null, which happens once i reaches the list length.
        for (int i = 0; (element = (Element) nlist.item(i)) != null; ++i) {
            String name = element.getAttribute("name");
            String base = element.getAttribute("base");
            // By the DOM rules an absent attribute gives an empty string, not null; an entry with
            // no start attribute is therefore not started by addApplication.
            String startType = element.getAttribute("start");
            try {
                // A failing entry is logged and skipped, so the remaining entries still load.
                addApplication(name, base, startType);
            } catch (Exception e) {
                //ignore the exception,if one WebService is not deployed
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds, registers and stores a description for a new name; a name already in wsapps throws
     * the add.name.same error.
     */
    private WSAppDescription addApplication(String name, String base, String startType) throws Exception {
        WSAppDescription obj = (WSAppDescription) wsapps.get(name);
        if (obj == null) {
            MBeanServer ms = Config.getMBeanServer();

            WSAppDescription appdesc = new WSAppDescription();
            // Empty or null values leave the description's own defaults in place.
            if ((name != null) && (name.length() > 0)) appdesc.setName(name);
            if ((base != null) && (base.length() > 0)) appdesc.setBase(base);
            if ((startType != null) && (startType.length() > 0)) appdesc.setType(startType);

            WSApplication app = new WSApplication(appdesc);
            appdesc.theservice = instance;

            // Ports load before registration; if loading throws, nothing is registered or stored.
            appdesc.loadPorts();

            // With a null name JMX takes the name from the MBean itself, and the later invoke
            // relies on app.getObjectName() matching it.
            ms.registerMBean(app, null);

            // The description is put into the map only after its ports load and it is registered,
            // so an entry that fails is not kept in wsapps.
            wsapps.put(appdesc.getName(), appdesc);

            // Tests the argument, not the description's type. For example, "auto" starts the
            // application at once, while "manual" or an empty value leaves it registered but
            // stopped.
            if (startType.equals("auto")) {
                ms.invoke(app.getObjectName(), "start", new Object[0], new String[0]);
            }

            return appdesc;
        } else {
            throw new Exception(sm.get("err.WebService.add.name.same"));
        }
    }

    /**
     * Removal order is unregister, drop from wsapps, then remove ports; if unregisterMBean throws,
     * the entry stays in wsapps.
     */
    private void deleteApplication(String name) throws Exception {
        WSAppDescription obj = (WSAppDescription) wsapps.get(name);
        if (obj != null) {
            MBeanServer ms = Config.getMBeanServer();

            ms.unregisterMBean(obj.app.getObjectName());
            wsapps.remove(obj.getName());
            obj.removePorts();
            return;
        } else {
            throw new Exception(sm.get("err.WebService.delete.exist", name));
        }
    }

    /**
     * write all apps. into config/wsapps.xml
     */
    private void saveRegistry() throws Exception {
        // Rewrites the whole file from wsapps each time; entries not in the map are dropped from
        // it.
        File configFile = getFile(APPLICATION_CONFIG_FILE);

        XmlWriter out = null;

        try {
            // The writer encoding and the declared encoding are both UTF-8, so non-ASCII names
            // read back unchanged.
            out = new XmlWriter(new OutputStreamWriter(new FileOutputStream(configFile), "UTF-8"));
            out.writeXmlDeclaration("UTF-8");
            out.writeDocType("wsapps", "-//Fensalor//DTD Fensalor Web Services 2.1//EN", "http://www.fensalor.com/dtds/wsapps_2_1.dtd");
            out.writeln();
            out.writeStartTag("wsapps");

            // HashMap order, so the entry order in the file can change between saves.
            Iterator iterator = wsapps.values().iterator();
            while (iterator.hasNext()) {
                WSAppDescription desc = (WSAppDescription) iterator.next();
                out.writeStartTag("webservices");
                // The same three attribute names loadRegistry reads, so a save followed by a load
                // restores name, base and start type.
                out.writeAttribute("name", desc.getName());
                out.writeAttribute("base", desc.getBase());
                out.writeAttribute("start", desc.getType());
                out.writeEndTag("webservices");
            }
            out.writeEndTag("wsapps");
        } catch (IOException e) {
            throw new Exception(sm.get("err.appreg.app.config.save"), e);
        } finally {
            // Closing in finally releases the file even when writing fails; a close error is only
            // logged.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private File getFile(String name) {
        String root = System.getProperty("com.fensalor.home");

        // On Windows "config/wsapps.xml" becomes "config\wsapps.xml"; on Unix the name is
        // unchanged.
        if (File.separatorChar != '/') name = name.replace('/', File.separatorChar);

        File file = new File(name);
        // If com.fensalor.home is unset, root is null and the file resolves against the working
        // directory.
        if (!file.isAbsolute()) file = new File(root, name);

        return file;
    }

    /***
     * used when wsservice start
     * to start the web services of start type auto which have been deployed in fensalor domain
     * if is null ,then will return ,do nothing
     */
    private void startWSApps() throws Exception {
        // Called after loadRegistry; with an empty wsapps the loop body never runs.
        MBeanServer ms = Config.getMBeanServer();

        Iterator iterator = wsapps.values().iterator();
        while (iterator.hasNext()) {
            WSAppDescription appdesc = (WSAppDescription) iterator.next();
            // Only a stopped application whose start type is auto is started. The first exception
            // ends the loop.
            if (appdesc.getType().equals("auto") && appdesc.app.getState() == WSApplication.STOPPED) ms.invoke(appdesc.app.getObjectName(), "start", new Object[0], new String[0]);
        }
    }

    /***
     *  used when wsservice stop
     *  to stop all web services which have been deployed in fensalor domain
     *  if is null, then will return, donothing
     */
    private void stopWSApps() throws Exception {
        // Sends stop to every application whatever its state; if one call throws, the applications
        // after it are not stopped.
        MBeanServer ms = Config.getMBeanServer();
        Iterator iterator = wsapps.values().iterator();
        while (iterator.hasNext()) {
            WSAppDescription appdesc = (WSAppDescription) iterator.next();
            ms.invoke(appdesc.app.getObjectName(), "stop", new Object[0], new String[0]);
        }
    }

    /**
     * Returns the version of this service.
     */
    public String getVersion() {
        return "1.0";
    }

    /**
     * find the ObjectNames of all deployed webservice applications
     */
    public ObjectName[] findWSObjectNames() {
        Iterator iterator = wsapps.values().iterator();
        // Sized from the map and filled in iteration order, so the map must not change while this
        // runs.
        ObjectName[] names = new ObjectName[wsapps.size()];

        for (int i = 0; iterator.hasNext(); i++) {
            WSAppDescription desc = (WSAppDescription) iterator.next();
            names[i] = desc.app.getObjectName();
        }
        return names;
    }

    public WebServiceInfo installWebService(String webserviceName, RemoteBuffer archiveFile, String virtualHost, String baseContext, String startType) throws Exception {
        WSAppDescription obj = (WSAppDescription) wsapps.get(webserviceName);
        ObjectName deployerName;
        // A null or empty start type becomes "auto", so an installed service starts at once unless
        // told otherwise.
        if ((startType == null) || ("".equals(startType))) startType = "auto";
        if (obj == null) {
            WebServiceInfo wsi = null;
            deployerName = new ObjectName(J2EEDeployer_MBEANNAME);
            MBeanServer ms = Config.getMBeanServer();
            WSAppDescription desc = null;
            ObjectName newapp = null;
            String basedir = "";

            try {
                // The signature array must match deploy's parameter types in order.
                newapp = (ObjectName) ms.invoke(deployerName, "deploy", new Object[]{webserviceName, archiveFile, virtualHost, baseContext, startType}, new String[]{"java.lang.String", RemoteBuffer.class.getName(), "java.lang.String", "java.lang.String", "java.lang.String",});
            } catch (javax.management.MBeanException mbe) {
                mbe.printStackTrace();
                // Unwraps the MBeanException so the caller sees the exception the deployer itself
                // threw.
                throw mbe.getTargetException();
            } catch (Exception e) {
                Exception temp = new Exception(sm.get("err.WebService.install.failed"), e);
                temp.printStackTrace();
                throw temp;
            }
            try {
                // If deploy returned null, basedir stays empty and addApplication leaves the
                // description's base unset.
                if (newapp != null) basedir = (String) ms.invoke(newapp, "getPath", new Object[0], new String[0]);
            } catch (javax.management.MBeanException mbe) {
                mbe.printStackTrace();
                throw mbe.getTargetException();
            } catch (Exception e) {
                Exception temp = new Exception(sm.get("err.WebService.install.getpath"), e);
                temp.printStackTrace();
                throw temp;
            }

            // The registry is rewritten only after addApplication succeeds; if it throws, the
            // archive stays deployed but is not recorded.
            desc = addApplication(webserviceName, basedir, startType);
            saveRegistry();
            if (desc != null) wsi = desc.getServiceInfo();
            return wsi;
        } else {
            Exception temp = new Exception(sm.get("err.WebService.add.name.same"));
            temp.printStackTrace();
            throw temp;
        }
    }

    /**
     * Removes the application from wsapps and the registry file first, then asks the deployer to
     * undeploy it.
     */
    public void uninstallWebService(String webserviceName) throws Exception {
        ObjectName deployerName;
        WSAppDescription obj = (WSAppDescription) wsapps.get(webserviceName);
        if (obj != null) {
            deleteApplication(webserviceName);
            saveRegistry();
            deployerName = new ObjectName(J2EEDeployer_MBEANNAME);
            MBeanServer ms = Config.getMBeanServer();

            try {
                // Any failure here triggers a second try with ".ear" appended, e.g. "orders" then
                // "orders.ear"; only the second failure reaches the caller.
                ms.invoke(deployerName, "undeploy", new Object[]{webserviceName}, new String[]{"java.lang.String"});
            } catch (Exception e) {
                try {
                    ms.invoke(deployerName, "undeploy", new Object[]{webserviceName + ".ear"}, new String[]{"java.lang.String"});
                } catch (javax.management.MBeanException mbe) {
                    mbe.printStackTrace();
                    throw mbe.getTargetException();
                } catch (Exception e2) {
                    throw e2;
                }
            }
            return;
        } else {
            Exception temp = new Exception(sm.get("err.WebService.delete.exist", webserviceName));
            temp.printStackTrace();
            throw temp;
        }
    }

    public String[] getWebServiceNames() throws Exception {
        // Names come in HashMap order; getWebServiceInfos walks the same map, so both arrays line
        // up while wsapps is unchanged.
        String[] names = new String[wsapps.size()];
        Iterator iterator = wsapps.values().iterator();
        int i = 0;
        while (iterator.hasNext()) {
            WSAppDescription desc = (WSAppDescription) iterator.next();
            names[i] = desc.getName();
            i++;
        }
        return names;
    }

    public WebServiceInfo[] getWebServiceInfos() throws Exception {
        WebServiceInfo[] infos = new WebServiceInfo[wsapps.size()];
        Iterator iterator = wsapps.values().iterator();
        int i = 0;
        while (iterator.hasNext()) {
            WSAppDescription desc = (WSAppDescription) iterator.next();
            // Each entry is built by its description, so the array has one element per entry in
            // wsapps.
            infos[i] = desc.getServiceInfo();
            i++;
        }
        return infos;
    }

    /**
     * Linear scan by name; an application that is not in STOPPED state is left as it is and the
     * call still returns normally.
     */
    public void startWebService(String webserviceName) throws Exception {
        MBeanServer ms = Config.getMBeanServer();

        Iterator iterator = wsapps.values().iterator();
        while (iterator.hasNext()) {
            WSAppDescription appdesc = (WSAppDescription) iterator.next();
            if (appdesc.getName().equals(webserviceName)) {
                try {
                    if (appdesc.app.getState() == WSApplication.STOPPED) ms.invoke(appdesc.app.getObjectName(), "start", new Object[0], new String[0]);
                } catch (javax.management.MBeanException mbe) {
                    mbe.printStackTrace();
                    throw mbe.getTargetException();
                } catch (Exception e) {
                    throw e;
                }
                return;
            }
        }
        // An unknown name reuses the delete.exist message.
        Exception e = new Exception(sm.get("err.WebService.delete.exist", webserviceName));
        e.printStackTrace();
        throw e;
    }

    /**
     * Mirror of startWebService: only an application in STARTED state gets stop, and an unknown
     * name throws.
     */
    public void stopWebService(String webserviceName) throws Exception {
        MBeanServer ms = Config.getMBeanServer();
        Iterator iterator = wsapps.values().iterator();
        while (iterator.hasNext()) {
            WSAppDescription appdesc = (WSAppDescription) iterator.next();
            if (appdesc.getName().equals(webserviceName)) {
                try {
                    if (appdesc.app.getState() == WSApplication.STARTED) ms.invoke(appdesc.app.getObjectName(), "stop", new Object[0], new String[0]);
                } catch (javax.management.MBeanException mbe) {
                    mbe.printStackTrace();
                    throw mbe.getTargetException();
                } catch (Exception e) {
                    throw e;
                }
                return;
            }
        }
        Exception e = new Exception(sm.get("err.WebService.delete.exist", webserviceName));
        e.printStackTrace();
        throw e;
    }
}
