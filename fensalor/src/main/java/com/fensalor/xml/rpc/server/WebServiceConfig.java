package com.fensalor.xml.rpc.server;

import java.util.HashMap;
import java.util.Map;

/**
 * WS config description info.
 */
public class WebServiceConfig {
    private String name = null;           //Service name
    private String wsdlFileName = null;   //WSDL file name
    private String baseContext = null;    //Context path
    private String nameSpaceURI = null;   //NameSpace URI
    private String stubFactoryClassName = null;
    private String stubFactoryImplName = null;

    /**
     * Store all WSPortConfig objects
     */
    private Map ports = new HashMap();

    /**
     * Default constructor
     */
    public WebServiceConfig() {
    }

    /**
     * Get web-service name
     *
     * @return The web-service name
     */
    public String getName() {
        return name;
    }

    /**
     * Set web-serivce name
     *
     * @param name The web-service name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get namespaceURI for this service
     *
     * @return namespaceURI
     */
    public String getNameSpaceURI() {
        return nameSpaceURI;
    }

    /**
     * Set namespaceURI
     *
     * @param uri namespaceURI
     */
    public void setNameSpaceURI(String uri) {
        nameSpaceURI = uri;
    }

    /**
     * Get a port of this service by name.
     *
     * @param portname Port name
     */
    public WSPortConfig getPort(String portname) {
        // Returns null when no port has that name.
        return (WSPortConfig) ports.get(portname);
    }

    /**
     * Add port this service.
     *
     * @param port WSPortConfig
     */
    public void addPort(WSPortConfig port) {
        // Keyed by port name: a port with the same name replaces the earlier one. A null port
        // throws NullPointerException.
        ports.put(port.getPortName(), port);
    }

    /**
     * Get all port of this service
     *
     * @return A map which store all PortConfig
     */
    public Map getPorts() {
        // Returns the live map, so changes made through it change this config.
        return ports;
    }

    /**
     * Set ports this service.
     *
     * @param ports A map which stored port objects.
     */
    public void setPorts(Map ports) {
        // The given map is used directly, and later addPort calls write into it. A null map makes
        // getPort and addPort throw.
        this.ports = ports;
    }

    /**
     * Get WSDL file name
     *
     * @return File name
     */
    public String getWsdlFileName() {
        return wsdlFileName;
    }

    /**
     * Set WSDL file name
     *
     * @param wsdlFileName File name
     */
    public void setWsdlFileName(String wsdlFileName) {
        this.wsdlFileName = wsdlFileName;
    }

    public String getBaseContext() {
        return baseContext;
    }

    public void setBaseContext(String baseContext) {
        this.baseContext = baseContext;
    }

    public String getStubFactoryClassName() {
        return stubFactoryClassName;
    }

    public void setStubFactoryClassName(String stubFactoryClassName) {
        this.stubFactoryClassName = stubFactoryClassName;
    }

    public String getStubFactoryImplName() {
        return stubFactoryImplName;
    }

    public void setStubFactoryImplName(String stubFactoryImplName) {
        this.stubFactoryImplName = stubFactoryImplName;
    }
}
