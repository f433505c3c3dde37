// Stand-in for the host application server's group principal com.fensalor.security.GroupImpl
// (java.security.acl.Group is gone from the JDK, so it is a plain principal here).
package com.fensalor.security;

/**
 * A group of users, known by name. It is a principal of its own class, so a group and a user of
 * the same name are not equal.
 */
public class GroupImpl extends PrincipalImpl {

    public GroupImpl(String name) {
        super(name);
    }
}
