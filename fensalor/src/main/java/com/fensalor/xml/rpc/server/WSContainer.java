/*
 * Manages the JMX lifecycle of the container for one endpoint port and holds the RPCTie that
 * handles its calls. init(ServletEndpointContext) loads the tie class named in the port
 * description through the thread's context class loader, initialises it with the endpoint context,
 * and keeps its runtime config. The start and stop state machine mirrors WSApplication's, but
 * startService and stopService here do nothing. preDeregister stops the container, destroys the
 * tie and drops every reference, so the object cannot be initialised again after deregistration.
 */
package com.fensalor.xml.rpc.server;

import com.fensalor.logging.Logger;
import com.fensalor.util.StringManager;

import java.rmi.ServerException;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.xml.rpc.server.ServletEndpointContext;

public class WSContainer implements WSContainerMBean, MBeanRegistration {

    public static final String OBJECT_NAME = "WebServices:name=WebServicesContainer";

    /**
     * Null until the first successful tie creation; the null check in init(ServletEndpointContext)
     * relies on this to create the tie only once.
     */
    private RPCTie tie = null;

    private WSPortDescription desc;

    private WSPort port;

    private MBeanServer server;

    private ObjectName objname;

    private WSPortConfig rConfig;

    private boolean hasInit = false;

    private int state = STOPPED;

    protected Logger log;

    public ServletEndpointContextImpl context;

    private static StringManager sm = StringManager
            .getManager(WSContainer.class);

    /**
     * The constructor reads desc.name immediately, so desc must not be null.
     */
    public WSContainer(ServletEndpointContextImpl cx, WSPortDescription desc) {
        context = cx;
        this.desc = desc;
        log = Logger.getLogger("webservices.container." + desc.name);
    }

    public boolean isInited() {
        return hasInit;
    }

    public void setInited(boolean init) {
        hasInit = init;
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
        if (state == STOPPED) {
            state = STARTING;
            startService();
            state = STARTED;
        }
    }

    public synchronized void stop() {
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

    /**
     * This builds the same name as the default in preRegister, for example
     * "WebServices:name=WebServicesContainer,WebService=hello,Container_name=HelloPort".
     */
    protected ObjectName getObjectName(MBeanServer server, ObjectName name)
            throws Exception {
        return new ObjectName(OBJECT_NAME + ",WebService=" + desc.getAppDescription().getName() + ",Container_name=" + desc.name);
    }

    protected void initService() throws Exception {

    }

    protected void startService() throws Exception {

    }

    protected void stopService() {

    }

    // --- MBeanRegistration interface

    /**
     * Returns the ObjectName under which this MBean is registered the MBean
     * server.
     */
    public ObjectName preRegister(MBeanServer server, ObjectName name)
            throws Exception {
        this.server = server;

        // The default name needs the port description's application description to be set, which
        // loadPorts does before it registers the port.
        if (name == null)
            name = new ObjectName(OBJECT_NAME + ",WebService=" + desc.getAppDescription().getName() + ",Container_name=" + desc.name);
        objname = name;
        return name;
    }

    public void postRegister(Boolean registrationDone) {
    }

    // Called by the MBeans server before this MBean is unregistered.
    public void preDeregister() {
        stop();
        setInited(false);
        // The tie is destroyed only if one was created. After the fields below are nulled,
        // init(ServletEndpointContext) can no longer be used.
        if (tie != null)tie.destroy();
        context = null;
        tie = null;
        desc = null;
        rConfig = null;
        port = null;
    }

    public void postDeregister() {
    }

    public RPCTie getTieObject() {
        return tie;
    }

    public void setPort(WSPort port) {
        this.port = port;
    }

    /**
     * Synchronized, so concurrent first calls create only one tie.
     */
    public synchronized void init(ServletEndpointContext cx) throws Exception {
        if (tie == null) {
            // The servlet context is copied into the endpoint context before tie.init, so the tie
            // sees it while it initialises.
            context.setServletContext(cx.getServletContext());
            String tieClassName = desc.tie;
            if (tieClassName != null) {
                try {
                    ClassLoader loader = Thread.currentThread()
                            .getContextClassLoader();
                    Class clazz = loader.loadClass(tieClassName);
                    // newInstance needs an accessible no-argument constructor. A class that is not
                    // an RPCTie fails the cast, and the catch wraps that failure in a
                    // ServerException.
                    tie = (RPCTie) clazz.newInstance();

                    // The loader is assigned before tie.init, so the tie has it during
                    // initialisation.
                    tie.loader = loader;
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new ServerException(sm.get("err.container.init"), e);
                }

                if (tie == null || !(tie instanceof RPCTie)) {
                    throw new ServerException(sm.get("err.container.init.tie",
                            tieClassName));
                }
                // An exception from tie.init leaves tie assigned, so a later call to this method
                // skips the whole block.
                tie.init(context);
            } else throw new ServerException(sm.get("err.container.init.none"));
            rConfig = tie.getWSRuntimeConfig();
            hasInit = true;
        }
        // Also reached when the tie already exists, for example after setInited(false) without
        // deregistration, so the flag is restored without building a new tie.
        hasInit = true;
    }
}
