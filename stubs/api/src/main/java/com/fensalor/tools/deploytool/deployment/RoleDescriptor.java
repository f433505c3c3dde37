/*
 * Stand-in for the host application server's deployment-descriptor model: a security role,
 * known by its name.
 */
package com.fensalor.tools.deploytool.deployment;

/**
 * Roles are kept in sets; two descriptors of the same name are the same role.
 */
public class RoleDescriptor {
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    public boolean equals(Object o) {
        if (!(o instanceof RoleDescriptor))
            return false;
        String other = ((RoleDescriptor) o).name;
        return name == null ? other == null : name.equals(other);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
