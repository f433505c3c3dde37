package com.fensalor.xml.rpc.server;

public interface WSApplicationMBean {

    /**
     * These are the lifecycle state codes returned by getState; getStateString maps them to text.
     */
    static final int STOPPED = 0;
    static final int STOPPING = 1;
    static final int STARTING = 2;
    static final int STARTED = 3;

    /**
     * The initial invocation of the start lifecycle method indicates that the
     * application is undergoing normal startup.
     */
    void start() throws Exception;

    /**
     * The stop method is invoked to force shutdown of the endpoint.
     */
    void stop();

    void restart() throws Exception;

    int getState();

    String getStateString();
}
