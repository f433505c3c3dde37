// Stand-in for the host application server's user principal com.fensalor.security.PrincipalImpl.
package com.fensalor.security;

import java.security.Principal;

/**
 * A user, known by name.
 */
public class PrincipalImpl implements Principal {

    private String name;

    public PrincipalImpl(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Two principals of the same class with the same name are equal.
     */
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass())
            return false;
        return name.equals(((PrincipalImpl) obj).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
