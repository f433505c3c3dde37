/*
 * Stand-in for the host application server's deployment-descriptor model: a security
 * constraint of a web module (the <security-constraint> element of web.xml).
 */
package com.fensalor.tools.deploytool.deployment;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

public class SecurityConstraint {
    private Set webResources;
    private AuthorizationConstraint authorizationConstraint;
    private UserDataConstraint userDataConstraint;

    /**
     * The constrained resources, as WebResources.
     */
    public void setWebResources(Set webResources) {
        this.webResources = webResources;
    }

    public void setAuthorizationConstraint(AuthorizationConstraint authorizationConstraint) {
        this.authorizationConstraint = authorizationConstraint;
    }

    public void setUserDataConstraint(UserDataConstraint userDataConstraint) {
        this.userDataConstraint = userDataConstraint;
    }

    void write(DescriptorWriter out) throws IOException {
        out.start("security-constraint");
        if (webResources != null)
            for (Iterator it = webResources.iterator(); it.hasNext(); )
                ((WebResource) it.next()).write(out);
        if (authorizationConstraint != null)
            authorizationConstraint.write(out);
        if (userDataConstraint != null)
            userDataConstraint.write(out);
        out.end("security-constraint");
    }
}
