package com.fensalor.xml.rpc.server;

public interface WSContainerMBean {

    /**
     * These state codes have the same values as those in WSApplicationMBean.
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
