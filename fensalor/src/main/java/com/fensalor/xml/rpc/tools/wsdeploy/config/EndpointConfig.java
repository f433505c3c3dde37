package com.fensalor.xml.rpc.tools.wsdeploy.config;

import java.util.Vector;

/**
 * One endpoint of config.xml: its name, display name, description, interface and implementation
 * class names, and the mappings that name it. The mapping vector starts empty and is never null.
 */
public class EndpointConfig {
    private String name;
    private String displayName;
    private String desc;
    private String endpointClassName;
    private String endpointImplClassName;
    private Vector mappingConfigs = new Vector();
    
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getDisplayName() {
        return displayName;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public String getEndpointClassName() {
        return endpointClassName;
    }
    public void setEndpointClassName(String endpointClassName) {
        this.endpointClassName = endpointClassName;
    }
    public String getEndpointImplClassName() {
        return endpointImplClassName;
    }
    public void setEndpointImplClassName(String endpointImplClassName) {
        this.endpointImplClassName = endpointImplClassName;
    }
    
    /**
     * Returns the live vector of EndpointMappingConfig, in the order they were added.
     */
    public Vector getMappingConfigs() {
        return mappingConfigs;
    }
    
    public void addMappingConfig(EndpointMappingConfig mappingConfig) {
        mappingConfigs.add(mappingConfig);
    }
}
