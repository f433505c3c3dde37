/*
 * Stand-in for the host application server's deployment-descriptor model: a servlet of a
 * web module (the <servlet> element of web.xml).
 */
package com.fensalor.tools.deploytool.deployment;

import java.io.IOException;

public class ServletDescriptor {
    private String name;
    private String displayName;
    private String description;
    private String servletClassName;

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setServletClassName(String servletClassName) {
        this.servletClassName = servletClassName;
    }

    void write(DescriptorWriter out) throws IOException {
        out.start("servlet");
        out.element("description", description);
        out.element("display-name", displayName);
        out.element("servlet-name", name);
        out.element("servlet-class", servletClassName);
        out.end("servlet");
    }
}
