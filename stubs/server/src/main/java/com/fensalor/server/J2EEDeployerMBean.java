// Stand-in for the management interface of the host application server's J2EE deployer service
// (registered as fensalor:name=J2EEDeployer,j2eeType=Service): the two operations the web services
// service calls.
package com.fensalor.server;

import com.fensalor.util.RemoteBuffer;

import javax.management.ObjectName;

/**
 * Deploys and undeploys enterprise archives.
 */
public interface J2EEDeployerMBean {

    /**
     * Installs the archive under the given name, starts its web modules and returns the name of
     * the application MBean registered for it.
     */
    ObjectName deploy(String name, RemoteBuffer ear, String virtualHost, String baseContext, String startType) throws Exception;

    /**
     * Stops and removes the named application; an unknown name throws.
     */
    void undeploy(String name) throws Exception;
}
