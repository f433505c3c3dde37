// Stand-in for the management interface of an application deployed in the host application
// server (the member the web services service calls).
package com.fensalor.server;

/**
 * One deployed enterprise application.
 */
public interface ApplicationMBean {

    /**
     * Returns the directory the application's archive is unpacked in.
     */
    String getPath();
}
