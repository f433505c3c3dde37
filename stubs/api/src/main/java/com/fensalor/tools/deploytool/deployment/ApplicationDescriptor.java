/*
 * Stand-in for the host application server's deployment-descriptor model: a J2EE application,
 * which writes META-INF/application.xml (J2EE 1.4) and the host's own
 * fensalor-application.xml (its role mapping).
 */
package com.fensalor.tools.deploytool.deployment;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

public class ApplicationDescriptor {
    private String name;
    // where the application's files are built
    private URL location;
    private String displayName;
    private Vector webBundles = new Vector();
    private RoleMapper roleMapper = new RoleMapper();

    public ApplicationDescriptor(String name, URL location) {
        this.name = name;
        this.location = location;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void addWebBundle(WebBundle webBundle) {
        webBundles.add(webBundle);
    }

    /**
     * The application's one role mapper; mappings added to it are written by
     * writeSpecificXml.
     */
    public RoleMapper getRoleMapper() {
        return roleMapper;
    }

    /**
     * Writes application.xml: the display name (the application name if none is set), one
     * web module per web bundle, and the security roles of all the bundles.
     */
    public void writeStandardXml(File file) throws IOException {
        DescriptorWriter out = new DescriptorWriter(file);
        try {
            out.start("application", " xmlns=\"http://java.sun.com/xml/ns/j2ee\""
                      + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                      + " xsi:schemaLocation=\"http://java.sun.com/xml/ns/j2ee"
                      + " http://java.sun.com/xml/ns/j2ee/application_1_4.xsd\""
                      + " version=\"1.4\"");
            out.element("display-name", displayName != null ? displayName : name);
            Set roleNames = new LinkedHashSet();
            for (int i = 0; i < webBundles.size(); i++) {
                WebBundle bundle = (WebBundle) webBundles.get(i);
                out.start("module");
                out.start("web");
                out.element("web-uri", bundle.getArchiveURI());
                out.element("context-root", bundle.getContextRoot());
                out.end("web");
                out.end("module");
                for (Iterator it = bundle.getSecurityRoles().iterator(); it.hasNext(); )
                    roleNames.add(((RoleDescriptor) it.next()).getName());
            }
            for (Iterator it = roleNames.iterator(); it.hasNext(); ) {
                out.start("security-role");
                out.element("role-name", (String) it.next());
                out.end("security-role");
            }
            out.end("application");
        } finally {
            out.close();
        }
    }

    /**
     * Writes fensalor-application.xml, the host's descriptor: the application name and one
     * role-mapping (role-name, then principal-names, then group-names) per mapped role.
     */
    public void writeSpecificXml(File file) throws IOException {
        DescriptorWriter out = new DescriptorWriter(file);
        try {
            out.start("fensalor-application");
            out.element("application-name", name);
            roleMapper.write(out);
            out.end("fensalor-application");
        } finally {
            out.close();
        }
    }
}
