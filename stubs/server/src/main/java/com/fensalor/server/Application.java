// Stand-in for an application deployed in the host application server: its unpacked directory
// and the web modules the stand-in host runs for it.
package com.fensalor.server;

import java.io.File;
import java.util.Vector;

import javax.management.ObjectName;

import org.eclipse.jetty.webapp.WebAppContext;

/**
 * One deployed application; J2EEDeployer registers it as an MBean.
 */
public class Application implements ApplicationMBean {

    private File path;

    /** the running web modules, one WebAppContext each */
    Vector webModules = new Vector();

    ObjectName objectName;

    Application(File path) {
        this.path = path;
    }

    public String getPath() {
        return path.getAbsolutePath();
    }

    /**
     * Stops every web module; the first failure is thrown after all were asked to stop.
     */
    void stop() throws Exception {
        Exception failure = null;
        for (int i = 0; i < webModules.size(); i++) {
            try {
                ((WebAppContext) webModules.get(i)).stop();
            } catch (Exception e) {
                if (failure == null)
                    failure = e;
            }
        }
        if (failure != null)
            throw failure;
    }
}
