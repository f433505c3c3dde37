/*
 * Stand-in for the host application server's deployment-descriptor model: a web module of an
 * application, which writes its web.xml (servlet 2.4).
 */
package com.fensalor.tools.deploytool.deployment;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class WebBundle {
    // where the module's files are built
    private URL location;
    private String contextRoot;
    private String archiveURI;
    private Vector servlets = new Vector();
    private Vector servletMappings = new Vector();
    private Set securityConstraints = new LinkedHashSet();
    private Set securityRoles = new LinkedHashSet();
    private LoginConfiguration loginConfiguration;

    public WebBundle(URL location) {
        this.location = location;
    }

    public void setContextRoot(String contextRoot) {
        this.contextRoot = contextRoot;
    }

    String getContextRoot() {
        return contextRoot;
    }

    /**
     * The module's path inside the application archive.
     */
    public void setArchiveURI(String archiveURI) {
        this.archiveURI = archiveURI;
    }

    String getArchiveURI() {
        return archiveURI;
    }

    public void addServlet(ServletDescriptor servlet) {
        servlets.add(servlet);
    }

    /**
     * The live list of ServletMappings; callers add to it.
     */
    public List getServletMappings() {
        return servletMappings;
    }

    /**
     * Replaces the SecurityConstraints; the set is kept, not copied.
     */
    public void setSecurityConstraints(Set securityConstraints) {
        this.securityConstraints = securityConstraints;
    }

    /**
     * The live set of the module's RoleDescriptors; callers add to it.
     */
    public Set getSecurityRoles() {
        return securityRoles;
    }

    public void setLoginConfiguration(LoginConfiguration loginConfiguration) {
        this.loginConfiguration = loginConfiguration;
    }

    /**
     * Writes the module's web.xml to file, making its directory if missing.
     */
    public void writeXml(File file) throws IOException {
        DescriptorWriter out = new DescriptorWriter(file);
        try {
            out.start("web-app", " xmlns=\"http://java.sun.com/xml/ns/j2ee\""
                      + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                      + " xsi:schemaLocation=\"http://java.sun.com/xml/ns/j2ee"
                      + " http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd\""
                      + " version=\"2.4\"");
            for (int i = 0; i < servlets.size(); i++)
                ((ServletDescriptor) servlets.get(i)).write(out);
            for (int i = 0; i < servletMappings.size(); i++)
                ((ServletMapping) servletMappings.get(i)).write(out);
            for (Iterator it = securityConstraints.iterator(); it.hasNext(); )
                ((SecurityConstraint) it.next()).write(out);
            if (loginConfiguration != null)
                loginConfiguration.write(out);
            for (Iterator it = securityRoles.iterator(); it.hasNext(); ) {
                out.start("security-role");
                out.element("role-name", ((RoleDescriptor) it.next()).getName());
                out.end("security-role");
            }
            out.end("web-app");
        } finally {
            out.close();
        }
    }
}
