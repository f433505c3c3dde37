/*
 * Links one endpoint name and URL pattern to its role and handler-chain configs and to the
 * EndpointConfig it refers to, exposed through plain getters and setters.
 */
package com.fensalor.xml.rpc.tools.wsdeploy.config;

public class EndpointMappingConfig {
    private String endpointName;
    private String urlPattern;
    /**
     * The arrays default to empty rather than null, and the setters store whatever array reference
     * they are given.
     */
    private RoleConfig[] roleConfigs = new RoleConfig[0];
    private HandlerChainConfig[] handlerChainConfigs = new HandlerChainConfig[0];
    private EndpointConfig endpointConfig;
    
    public String getEndpointName() {
        return endpointName;
    }
    public void setEndpointName(String endpointName) {
        this.endpointName = endpointName;
    }
    public String getUrlPattern() {
        return urlPattern;
    }
    public void setUrlPattern(String urlPattern) {
        this.urlPattern = urlPattern;
    }
    public RoleConfig[] getRoleConfigs() {
        return roleConfigs;
    }
    
    public void setRoleConfigs(RoleConfig[] roleConfigs) {
        this.roleConfigs=roleConfigs;
    }
    
    public HandlerChainConfig[] getHandlerChainConfigs() {
		return handlerChainConfigs;
	}
	
    public void setHandlerChainConfigs(HandlerChainConfig[] handlerChainConfigs) {
		this.handlerChainConfigs = handlerChainConfigs;
	}
	
    public EndpointConfig getEndpointConfig() {
        return endpointConfig;
    }
    
    /**
     * This link is independent of endpointName, so setting one does not update the other; the
     * caller keeps the name and the linked config consistent.
     */
    public void setEndpointConfig(EndpointConfig endpointConfig) {
        this.endpointConfig=endpointConfig;
    }
}
