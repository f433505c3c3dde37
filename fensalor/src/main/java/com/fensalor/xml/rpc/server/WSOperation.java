/*
 * Wraps one web-service operation as a JMX bean with a start/stop lifecycle and a call path.
 * WSPort builds each instance from a WSOperationDescription and wires in the container, the port
 * config and the Java2XML tool through the setters. It then registers the instance, and
 * preRegister builds the object name from those wired values. invoke passes decoded parameters to
 * the container's tie object and turns the results into a SOAP response. Deregistration stops the
 * bean and drops its references.
 */
package com.fensalor.xml.rpc.server;

import com.fensalor.logging.Logger;
import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.mapping.Java2XML;

import java.lang.reflect.Array;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.xml.soap.SOAPMessage;

public class WSOperation implements WSOperationMBean, MBeanRegistration
{
    public static final String OBJECT_NAME = "WebServices:name=WebServicesOperation";
    private WSOperationDescription desc;
    private WSContainer container;
    private WSPortConfig rc;
    private Java2XML j2x;
    private MBeanServer server;
    // our object name
    private ObjectName objname = null;
    private int state = STOPPED;
    protected Logger log;    
    private static StringManager sm=StringManager.getManager(WSOperation.class);
    
    /**
     * Sets the description's back-reference to this operation, so each refers to the other; an
     * operation named add logs under webservices.operation.add.
     */
    public WSOperation( WSOperationDescription desc )
    {
        this.desc=desc;
	desc.setWSOperation(this);
        log=Logger.getLogger("webservices.operation." + desc.getName());		
    }
    
    public int getState()
    {
        return state;
    }
    
    public String getStateString()
    {
        switch( state ) {
            case STOPPED:
                return "Stopped";
            case STOPPING:
                return "Stopping";
            case STARTING:
                return "Starting";
            case STARTED:
                return "Started";
        }
        return "Stopped";
    }
    
    public ObjectName getObjectName()
    {
        return objname;
    }
    
    public synchronized void init() throws Exception
    {
        initService();
    }
    
    /**
     * Only a STOPPED bean moves on, so calling start again while starting or started does nothing.
     * If startService throws, state stays STARTING and later start calls do nothing until stop
     * resets it.
     */
    public synchronized void start() throws Exception
    {
        if( state == STOPPED ) {
            state = STARTING;
            startService();
            state = STARTED;
        }
    }
    
    public synchronized void stop()
    {
        if( state != STOPPED ) {
            state = STOPPING;
            stopService();
            state = STOPPED;
        }
    }
    
    /**
     * Not synchronized itself, so another thread may run start or stop between the two calls.
     */
    public void restart() throws Exception
    {
        stop();
        start();
    }
    
    protected ObjectName getObjectName(MBeanServer server, ObjectName name ) throws Exception
    {
        return objname;
    }

    protected void initService() throws Exception
    {
    }

    protected void startService() throws Exception
    {
	log.info ("operation start!!");
    }

    protected void stopService()
    {
	log.info ("operation stop!!");
    }


     /**
      * A default name needs setContianer and setPortConfig to have run first, because it reads the
      * container's WebService key and the port name.
      */
     public ObjectName preRegister(MBeanServer server, ObjectName name ) throws Exception
    {
        this.server = server;
        try
        {
            if( name == null ) {
                // The action is quoted because it may hold characters such as ':' or ',' that an
                // unquoted key value cannot; a null action becomes the text null.
                String nameString="WebServices:name=WebServicesOperation,WebService="+container.getObjectName().getKeyProperty("WebService")+",Port="+rc.getPortName()+",Operation_name="+desc.getName()+",SOAPAction="+ObjectName.quote(String.valueOf(desc.getAction())); 
                name = new ObjectName(nameString);
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        objname = name;
        return name ;
    }
    
    public void postRegister(java.lang.Boolean registrationDone)
    {
    }
    
    /**
     * Stops first, while the references are still set; afterwards getContainer, getPortConfig and
     * getDescription return null.
     */
    public void preDeregister()
    {
        stop();
	container=null;
	rc=null;
	desc=null;
    }
    
    public void postDeregister()
    {
    }

    public void setContianer(WSContainer container)
    {
        this.container=container;
    }

    public WSContainer getContainer()
    {
        return container;
    }

    public void setPortConfig(WSPortConfig config)
    {
        rc=config;
    }
            
    public WSPortConfig getPortConfig()
    {
        return rc;
    }

    public void setJ2XTool(Java2XML tool)
    {
	j2x=tool;
    }

    public Java2XML getJ2XTool()
    {
	return j2x;
    }
    
    public WSOperationDescription getDescription()
    {
        return desc;
    }

    /**
     * Only the container's state is checked here; WSPort checks this operation's own state before
     * calling. The tie object takes the operation name, parameters and SOAP action, and j2x maps
     * its result array into the response. A mapping error is printed and rethrown unchanged.
     */
    public SOAPMessage invoke(Object[] paras) throws Exception
    {
	String methodname=desc.getName();
	if(container==null)
	    throw new Exception(sm.get("err.WSOperation.invoke.bag.null"));
	if(container.getState()!=STARTED)
	    throw new Exception(sm.get("err.WSOperation.invoke.bag.stop"));
	Object[] rt=container.getTieObject().invoke(methodname,paras,desc.getAction());
	int len= Array.getLength(rt);
	SOAPMessage response=null;
	try{
	    response=j2x.makeReturnsToMessage(desc.getOperationInfo(),rt);
	}catch(Exception e)
	{
	    e.printStackTrace();
	    throw e;
	}
	return response;
    }
}
