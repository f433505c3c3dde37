/*
 * Stand-in for the host application server's deployment-descriptor model: the roles allowed
 * to a constrained resource (the <auth-constraint> element of web.xml).
 */
package com.fensalor.tools.deploytool.deployment;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

public class AuthorizationConstraint {
    private Set securityRoles;

    /**
     * The allowed roles, as RoleDescriptors.
     */
    public void setSecurityRoles(Set securityRoles) {
        this.securityRoles = securityRoles;
    }

    void write(DescriptorWriter out) throws IOException {
        out.start("auth-constraint");
        if (securityRoles != null)
            for (Iterator it = securityRoles.iterator(); it.hasNext(); )
                out.element("role-name", ((RoleDescriptor) it.next()).getName());
        out.end("auth-constraint");
    }
}
