/*
 * Stand-in for the host application server's deployment-descriptor model: which users and
 * groups hold each security role of an application (written to fensalor-application.xml).
 */
package com.fensalor.tools.deploytool.deployment;

import com.fensalor.security.GroupImpl;

import java.io.IOException;
import java.security.Principal;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class RoleMapper {
    // role name -> Vector of user names
    private Map principals = new LinkedHashMap();
    // role name -> Vector of group names
    private Map groups = new LinkedHashMap();

    /**
     * Maps a role to a user or, for a GroupImpl, to a group. A name given twice for the
     * same role is kept once.
     */
    public void addMapping(String roleName, Principal principal) {
        Map names = principal instanceof GroupImpl ? groups : principals;
        if (!principals.containsKey(roleName)) {
            principals.put(roleName, new Vector());
            groups.put(roleName, new Vector());
        }
        Vector list = (Vector) names.get(roleName);
        if (!list.contains(principal.getName()))
            list.add(principal.getName());
    }

    void write(DescriptorWriter out) throws IOException {
        for (Iterator it = principals.keySet().iterator(); it.hasNext(); ) {
            String roleName = (String) it.next();
            out.start("role-mapping");
            out.element("role-name", roleName);
            Vector users = (Vector) principals.get(roleName);
            for (int i = 0; i < users.size(); i++)
                out.element("principal-name", (String) users.get(i));
            Vector groupNames = (Vector) groups.get(roleName);
            for (int i = 0; i < groupNames.size(); i++)
                out.element("group-name", (String) groupNames.get(i));
            out.end("role-mapping");
        }
    }
}
