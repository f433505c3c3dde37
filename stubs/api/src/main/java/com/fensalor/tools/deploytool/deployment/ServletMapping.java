/*
 * Stand-in for the host application server's deployment-descriptor model: the URL pattern a
 * servlet is mapped to (the <servlet-mapping> element of web.xml).
 */
package com.fensalor.tools.deploytool.deployment;

import java.io.IOException;

public class ServletMapping {
    private String servletName;
    private String urlPattern;

    public void setServletName(String servletName) {
        this.servletName = servletName;
    }

    public void setUrlPattern(String urlPattern) {
        this.urlPattern = urlPattern;
    }

    void write(DescriptorWriter out) throws IOException {
        out.start("servlet-mapping");
        out.element("servlet-name", servletName);
        out.element("url-pattern", urlPattern);
        out.end("servlet-mapping");
    }
}
