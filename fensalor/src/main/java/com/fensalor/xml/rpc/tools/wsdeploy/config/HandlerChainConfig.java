package com.fensalor.xml.rpc.tools.wsdeploy.config;

/**
 * A named handler chain: the class names of its handlers, in order. The array starts empty.
 */
public class HandlerChainConfig {
    private String name;
    private String[] handlers = new String[0];
    
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String[] getHandlers() {
        return handlers;
    }
    public void setHandlers(String[] handlers) {
        this.handlers = handlers;
    }
}
