/*
 * Manages the JMX lifecycle of one web-services application built around its WSAppDescription.
 * start and stop move the state through STARTING and STOPPING. startService and stopService invoke
 * start or stop on each port's MBean through the MBean server captured in preRegister, so this
 * object must be registered before it can reach its ports. Deregistration stops the application
 * first.
 */
package com.fensalor.xml.rpc.server;

import com.fensalor.logging.Logger;
import com.fensalor.util.StringManager;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class WSApplication implements WSApplicationMBean, MBeanRegistration {

    public static final String OBJECT_NAME = "WebServices:name=WebServicesApplication";

    private WSAppDescription desc;

    private int state = STOPPED;

    private Hashtable wsports = new Hashtable();

    private MBeanServer server;

    private ObjectName objname;

    private boolean hasLoaded = false;

    protected Logger log;

    private static StringManager sm = StringManager
            .getManager(WSApplication.class);

    /**
     * Links the description back to this application, so the description's getServiceInfo can read
     * this object's state.
     */
    public WSApplication(WSAppDescription appdesc) {
        desc = appdesc;
        appdesc.app = this;
        // Uses the same logger name as WSAppDescription.setName, so the description should already
        // be named.
        log = Logger.getLogger("webservices.application." + desc.getName());
    }

    public int getState() {
        return state;
    }

    public String getStateString() {
        switch (state) {
        case STOPPED:
            return "Stopped";
        case STOPPING:
            return "Stopping";
        case STARTING:
            return "Starting";
        case STARTED:
            return "Started";
        default:
            return "Stopped";
        }
    }

    public ObjectName getObjectName() {
        return objname;
    }

    public synchronized void init() throws Exception {
        initService();
    }

    public synchronized void start() throws Exception {
        // Starts only from STOPPED. If startService throws, the state stays STARTING, and later
        // start calls do nothing until stop resets it.
        if (state == STOPPED) {
            state = STARTING;
            startService();
            state = STARTED;
        }
    }

    public synchronized void stop() {
        // Runs from any state other than STOPPED, including the STARTING state left behind by a
        // failed start.
        if (state != STOPPED) {
            state = STOPPING;
            stopService();
            state = STOPPED;
        }
    }

    public void restart() throws Exception {
        stop();
        start();
    }

    protected ObjectName getObjectName(MBeanServer server, ObjectName name)
            throws Exception {
        return objname;
    }

    protected void initService() throws Exception {
    }

    protected void startService() throws Exception {
        Map ports = desc.getPorts();
        Iterator it = ports.values().iterator();
        try {
            // The loop stops at the first port that fails. Ports started before it stay started,
            // and the rethrown exception leaves start in STARTING.
            while (it.hasNext()) {
                WSPortDescription pd = (WSPortDescription) it.next();

                server.invoke(pd.port.getObjectName(), "start",
                        new Object[] {}, new String[] {});
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        
        log.info(sm.get("info.webservices.app.started"));
    }

    protected void stopService() {
        Map ports = desc.getPorts();
        Iterator it = ports.values().iterator();
        // Unlike startService, failures are caught for each port separately, so every port is
        // asked to stop.
        while (it.hasNext()) {
            WSPortDescription pd = (WSPortDescription) it.next();
            try {
                server.invoke(pd.port.getObjectName(), "stop", new Object[] {},
                        new String[] {});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        log.info(sm.get("info.webservices.app.stopped"));
    }

    // --- MBeanRegistration interface

    /**
     * Returns the ObjectName under which this MBean is registered the MBean
     * server.
     */
    public ObjectName preRegister(MBeanServer server, ObjectName name)
            throws Exception {
        this.server = server;

        // By default, an application named hello registers as
        // WebServices:name=WebServicesApplication,WebService_name=hello.
        if (name == null)
            name = new ObjectName(OBJECT_NAME + ",WebService_name="
                    + desc.getName());
        objname = name;
        return name;
    }

    public void postRegister(Boolean registrationDone) {
    }

    // Called by the MBeans server before this MBean is unregistered.
    public void preDeregister() {
        // Stopping here runs while server is still set, so the ports can still be reached to stop
        // them.
        stop();
    }

    public void postDeregister() {
    }
}
