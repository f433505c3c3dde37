// Stand-in for the host application server's service base class com.fensalor.service.Service:
// a named MBean with a lifecycle that calls the subclass's doInit, doStart and doStop hooks.
package com.fensalor.service;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Base of the server's services. Subclasses give the work of each lifecycle step; this class keeps
 * the state and the MBean registration.
 */
public abstract class Service implements ServiceMBean, MBeanRegistration {

    private String name;

    private int state = STOPPED;

    private ObjectName objname;

    public Service(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    /**
     * The name the MBean server registered this service under, or null before registration.
     */
    public ObjectName getObjectName() {
        return objname;
    }

    public synchronized void init() throws Exception {
        doInit();
    }

    /**
     * Only a STOPPED service starts. If doStart throws, the state goes back to STOPPED.
     */
    public synchronized void start() throws Exception {
        if (state == STOPPED) {
            state = STARTING;
            try {
                doStart();
            } catch (Exception e) {
                state = STOPPED;
                throw e;
            }
            state = STARTED;
        }
    }

    /**
     * A service that is not STOPPED stops; it counts as STOPPED afterwards even if doStop throws.
     */
    public synchronized void stop() throws Exception {
        if (state != STOPPED) {
            state = STOPPING;
            try {
                doStop();
            } finally {
                state = STOPPED;
            }
        }
    }

    protected abstract void doInit() throws Exception;

    protected abstract void doStart() throws Exception;

    protected abstract void doStop() throws Exception;

    /**
     * Returns the name to register this service under; by default the one the caller gave.
     */
    protected ObjectName getObjectName(MBeanServer server, ObjectName name) throws Exception {
        return name;
    }

    // --- MBeanRegistration interface

    public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception {
        objname = getObjectName(server, name);
        return objname;
    }

    public void postRegister(Boolean registrationDone) {
        if (!registrationDone.booleanValue()) {
            objname = null;
        }
    }

    // Called by the MBean server before this MBean is unregistered.
    public void preDeregister() throws Exception {
        // The service is stopped before it leaves the server.
        stop();
    }

    public void postDeregister() {
        objname = null;
    }
}
