// Stand-in for the host application server's service management interface
// com.fensalor.service.ServiceMBean (the members the web services service and the stand-in host use).
package com.fensalor.service;

/**
 * The management interface every service of the server offers.
 */
public interface ServiceMBean {

    /**
     * These are the lifecycle state codes returned by getState.
     */
    static final int STOPPED = 0;
    static final int STOPPING = 1;
    static final int STARTING = 2;
    static final int STARTED = 3;

    String getName();

    int getState();

    void init() throws Exception;

    void start() throws Exception;

    void stop() throws Exception;
}
