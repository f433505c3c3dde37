/*
 * Stand-in for the host application server's deployment-descriptor model: a protected web
 * resource (the <web-resource-collection> element of web.xml).
 */
package com.fensalor.tools.deploytool.deployment;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

public class WebResource {
    private String name;
    private Set urlPatterns;
    private Set httpMethods;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * URL patterns, as Strings.
     */
    public void setUrlPatterns(Set urlPatterns) {
        this.urlPatterns = urlPatterns;
    }

    /**
     * HTTP method names, as Strings, written as given.
     */
    public void setHttpMethods(Set httpMethods) {
        this.httpMethods = httpMethods;
    }

    void write(DescriptorWriter out) throws IOException {
        out.start("web-resource-collection");
        out.element("web-resource-name", name);
        if (urlPatterns != null)
            for (Iterator it = urlPatterns.iterator(); it.hasNext(); )
                out.element("url-pattern", (String) it.next());
        if (httpMethods != null)
            for (Iterator it = httpMethods.iterator(); it.hasNext(); )
                out.element("http-method", (String) it.next());
        out.end("web-resource-collection");
    }
}
