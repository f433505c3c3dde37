/*
 * Holds the deployment settings for one service: host name, service name, base context, and arrays
 * of endpoint and endpoint-mapping configs. setHostName normalizes a localhost host to the
 * machine's own name. findEndpointConfig looks endpoints up by name in the stored array.
 */
package com.fensalor.xml.rpc.tools.wsdeploy.config;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DeployConfig{
    private String hostname = null;
    private String serviceName = null;
    private String baseContext=null;
    
    /**
     * Both arrays start empty, so callers can loop over them without null checks until a setter
     * replaces them.
     */
    private EndpointConfig[] endpointConfigs =new EndpointConfig[0];
    private EndpointMappingConfig[] endpointMappingConfigs =new EndpointMappingConfig[0];    
    
    public String getHostname(){
        return hostname;
    }
    
    public void setHostName(String hostname) {
        this.hostname=LocalhostToHostname(hostname);
    }
    
    /**
     * Splits at the last colon and swaps a case-insensitive "localhost" for the local machine's
     * name, keeping any port. For example, "LOCALHOST:6888" becomes "<machine name>:6888", and
     * "host" stays "host".
     */
    private String LocalhostToHostname(String hostname) {
    	if(hostname == null)return null;
    	String server = null;
    	String port = null;
    	int pos = hostname.lastIndexOf(':');
        if(pos != -1){
                server = hostname.substring(0, pos);
                port = hostname.substring(pos+1);
        }else{
                server = hostname;
        }
        
        if("localhost".equalsIgnoreCase(server)){
            try{
                // If the lookup throws UnknownHostException, server keeps its "localhost" value.
                server = InetAddress.getLocalHost().getHostName();
            }catch(UnknownHostException e){
            }
        }
        if(port != null){
            return server+":"+port;
        }else
            return server;        
    }

    public EndpointConfig[] getEndpointConfigs() {
        return endpointConfigs;
    }
    
    public void setEndpointConfigs(EndpointConfig[] endpointConfigs) {
        this.endpointConfigs = endpointConfigs;
    }

    public EndpointMappingConfig[] getEndpointMappingConfigs() {
        return endpointMappingConfigs;
    }
    
    public void setEndpointMappingConfigs(EndpointMappingConfig[] endpointMappingConfigs) {
        this.endpointMappingConfigs = endpointMappingConfigs;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
    
    public String getBaseContext() {
    	return baseContext;
    }
    
    public void setBaseContext(String baseContext) {
    	this.baseContext = baseContext;
    }
    
    
    /**
     * Linear scan that returns the first endpoint whose name equals endpointName. It returns null
     * for a null name or when nothing matches.
     */
    public EndpointConfig findEndpointConfig(String endpointName) {
        if(endpointName==null)
            return null;
        for(int i=0;i<endpointConfigs.length; i++) {
            EndpointConfig endpointConfig = endpointConfigs[i];
            if(endpointConfig.getName().equals(endpointName))
                    return endpointConfig;
        }
        return null;
    }

    
}
