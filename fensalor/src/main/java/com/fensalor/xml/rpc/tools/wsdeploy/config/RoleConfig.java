package com.fensalor.xml.rpc.tools.wsdeploy.config;

/**
 * A security role and the users and groups mapped to it. These arrays start empty.
 */
public class RoleConfig {
    private String roleName;
    private String[] users = new String[0];
    private String[] groups = new String[0];
    
    public RoleConfig(String roleName) {
        this.roleName = roleName;
    }
    
    public String getRoleName() {
        return roleName;
    }
    public String[] getUsers() {
        return users;
    }
    public void setUsers(String[] users) {
        this.users = users;
    }
    public String[] getGroups() {
        return groups;
    }
    public void setGroups(String[] groups) {
        this.groups = groups;
    }
}
