/*
 * Describes one deployed web-services application: its name, base location and start type, plus
 * the endpoint ports read from its descriptor. loadPorts parses the endpoints descriptor found
 * under the base location and builds a WSPortDescription for each endpoint element. It registers a
 * WSPort MBean for each one and indexes that port in the owning service by the path of its
 * location; removePorts undoes both steps. theservice and app must be set before loadPorts,
 * removePorts and getServiceInfo are used, and setName should come first because it creates the
 * logger.
 */
package com.fensalor.xml.rpc.server;

import com.fensalor.logging.Logger;
import com.fensalor.util.Config;
import com.fensalor.util.StringManager;
import com.fensalor.util.XmlUtil;
import com.fensalor.xml.dom.DOMBuilder;
import com.fensalor.xml.rpc.tools.wsctl.WebServiceInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class WSAppDescription {

    private String theName = "";

    private String theBase = "";

    private String theType = "";

    /**
     * Port descriptions keyed by the endpoint's name attribute. A later endpoint with the same
     * name replaces the earlier entry here.
     */
    private Map ports = new HashMap();

    private Hashtable wsports = new Hashtable();

    private MBeanServer server;

    private ObjectName objname;

    private static final String ENDPOINTS_CONFIG_FILE = "META-INF/fensalor-endpoints.xml";

    protected Logger log;

    public WSService theservice;

    public WSApplication app;

    private static StringManager sm = StringManager
            .getManager(WSAppDescription.class);

    public WSAppDescription() {
    }

    public void setName(String name) {
        theName = name;
        log = Logger.getLogger("webservices.application." + name);
    }

    public String getName() {
        return theName;
    }

    public Map getPorts() {
        return ports;
    }

    public void setBase(String base) {
        theBase = base;
    }

    public String getBase() {
        return theBase;
    }

    public void setType(String type) {
        theType = type;
    }

    public String getType() {
        return theType;
    }

    public void loadPorts() throws Exception {
        XMLReader parser;
        try {
            // On failure, only a message is raised; the cause is not chained.
            parser = XmlUtil.newXMLReader();
        } catch (Exception e) {
            throw new Exception(sm.get("err.WSService.XMLParser.create.failed"));
        }

        DOMBuilder builder;
        try {
            InputSource input = getSource(theBase);
            builder = new DOMBuilder();
            builder.setXMLReader(parser);
            // The resolver is set before parse, so entity resolution during this parse goes
            // through RPCResolver's default resolver.
            parser.setEntityResolver(RPCResolver.getDefaultResolver());

            parser.parse(input);
        } catch (FileNotFoundException e) {
            throw new Exception(
                    sm.get("err.endpoint.config.not.found"), e);
        } catch (SAXParseException parseException) {
            throw new Exception(
                    sm.get("err.endpoint.port.config.parse"),
                    parseException);
        } catch (Exception loadException) {
            throw new Exception(
                    sm.get("err.endpoint.port.config.load"),
                    loadException);
        }

        Document doc = builder.getDocument();
        Element root = doc.getDocumentElement();

        MBeanServer ms = Config.getMBeanServer();

        // getElementsByTagName matches descendants at any depth under the root, not just its
        // direct children.
        NodeList nlist = root.getElementsByTagName(Tags.WSENDPOINT);
        Element element;
        // NodeList.item returns null past the last index, which ends the loop.
        for (int i = 0; (element = (Element) nlist.item(i)) != null; i++) {
            String name = element.getAttribute("name");
            String uri = element.getAttribute("uri");
            String interf = element.getAttribute("interface");
            String implem = element.getAttribute("implementation");
            String tie = element.getAttribute("tie");
            String wsdl = element.getAttribute("wsdl");
            String service = element.getAttribute("service");
            String location = element.getAttribute("location");

            // A field is assigned only when its attribute is non-empty, so any default in
            // WSPortDescription is kept for attributes that are absent.
            WSPortDescription portdesc = new WSPortDescription();
            if (name != null && name.length() > 0)
                portdesc.name = name;
            if (uri != null && uri.length() > 0)
                portdesc.uri = uri;
            if (interf != null && interf.length() > 0)
                portdesc.interf = interf;
            if (implem != null && implem.length() > 0)
                portdesc.implem = implem;
            if (tie != null && tie.length() > 0)
                portdesc.tie = tie;
            if (wsdl != null && wsdl.length() > 0)
                portdesc.wsdl = wsdl;
            if (service != null && service.length() > 0)
                portdesc.service = service;
            if (location != null && location.length() > 0)
                portdesc.location = location;

            ports.put(name, portdesc);

            // Set before the WSPort is built and registered, so that code holding the port
            // description can reach this application.
            portdesc.setAppDescription(this);

            WSPort port = new WSPort(portdesc);
            // A null ObjectName means, under standard JMX rules, that the WSPort must supply its
            // own name during registration.
            ms.registerMBean(port, null);

            // ports are keyed by the path of their endpoint location
            URL ap = new URL(portdesc.location);
            // Only the URL path is the key, so two ports whose locations differ only in host or
            // port map to the same entry. A location that is not a valid URL throws here, after
            // this port has already been registered.
            theservice.getWSPorts().put(ap.getPath(), port);
        }

    }

    /**
     * Unregistering and unmapping are attempted separately for each port, and their exceptions are
     * swallowed so the remaining ports are still processed. The map is cleared in all cases.
     */
    public void removePorts() {
        MBeanServer ms = Config.getMBeanServer();
        Iterator it = ports.values().iterator();
        while (it.hasNext()) {
            WSPortDescription pd = (WSPortDescription) it.next();
            try {
                ms.unregisterMBean(pd.port.getObjectName());
            } catch (Exception e) {
            }

            try {
                theservice.getWSPorts().remove(new URL(pd.location).getPath());
            } catch (Exception e) {
            }
        }

        ports.clear();
    }

    /**
     * A relative name is resolved against the com.fensalor.home system property. Slashes are
     * converted to the platform separator first.
     */
    private InputSource getSource(String name) throws Exception {
        // If the property is unset, root is null, and new File(null, name) resolves name against
        // the working directory.
        String root = System.getProperty("com.fensalor.home");
        if (File.separatorChar != '/')
            name = name.replace('/', File.separatorChar);

        File afile = new File(name);
        if (!afile.isAbsolute())
            afile = new File(root, name);

        // A regular file is treated as an archive. The descriptor is then read inside it through a
        // URL such as "jar:file:/apps/a.ear!/META-INF/fensalor-endpoints.xml".
        if (afile.isFile()) {
            URL earURL = new URL("jar", "", -1, (afile.toURL().toString())
                    + "!/");
            URL descriptorURL = new URL(earURL, ENDPOINTS_CONFIG_FILE);
            return new InputSource(descriptorURL.toString());
        }

        // A path that is not a regular file, such as an exploded directory, is read directly: the
        // descriptor path is appended after the platform separator.
        return new InputSource(afile.toString() + File.separatorChar
                + ENDPOINTS_CONFIG_FILE);
    }



    /**
     * Needs app to be set; the WSApplication constructor does this by assigning itself to the
     * description.
     */
    public WebServiceInfo getServiceInfo() {
        WebServiceInfo info = new WebServiceInfo();
        info.setName(theName);
        info.setState(app.getState());
        info.setStateString(app.getStateString());
        info.setBaseContext(theBase);
        info.setStartType(theType);
        return info;
    }
}
