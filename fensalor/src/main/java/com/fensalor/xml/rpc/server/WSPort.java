/*
 * Manages one service port as a JMX bean. Starting it creates and registers a WSContainer, and the
 * first request then initialises that container and creates one WSOperation bean for each
 * operation in the tie object's runtime config. invoke reads the SOAP action and the first body
 * element of each request and picks the matching operation. It decodes the RPC parameters with
 * XML2Java and hands them to that operation. Stopping unregisters the operation beans and the
 * container, so the next start builds them again. The port config and both mapping tools are
 * shared by all operations of the port.
 */
package com.fensalor.xml.rpc.server;

import com.fensalor.logging.Logger;
import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.mapping.Java2XML;
import com.fensalor.xml.rpc.mapping.XML2Java;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.rmi.ServerException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.rpc.server.ServletEndpointContext;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

/** This mbean manages the ports of a WebServiceMBean.
 *  */
public class WSPort implements WSPortMBean, MBeanRegistration
{
    public static final String OBJECT_NAME = "WebServices:name=WebServicesPort";
    /**
     * One endpoint context for each port; setServletContext fills it, and startService passes it
     * to each new container.
     */
    private ServletEndpointContextImpl context = new ServletEndpointContextImpl();
    private WSContainer container;
    private WSPortConfig rc;
    /**
     * Nothing shown assigns it, so it stays empty and only each operation's own style decides.
     */
    private String  defaultOperationStyle="";//("rpc","document")
    private WSPortDescription desc;
    /**
     * Filled by loadOperations and emptied by stopService after each bean is unregistered.
     */
    private HashSet wsoperas=new HashSet();//the remote Operation Mbeans
    private MBeanServer server;
    private ObjectName objname;
    private XML2Java x2j;
    private Java2XML j2x;
    private int state = STOPPED;
    private boolean operasLoaded=false;
    protected Logger log;    
    private static StringManager sm=StringManager.getManager(WSPort.class);

    /**
     * Sets the description's back-reference to this port; the logger name ends with the port name.
     */
    public WSPort( WSPortDescription port )
    {
	x2j=new XML2Java();
	j2x=new Java2XML();
        this.desc=port;
        port.port=this;
        log=Logger.getLogger("webservices.port." + desc.name);		
    }

    // Not an mbean operation
    public void setServletContext( ServletContext sc ) {
        context.setServletContext( sc );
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

    /**
     * Uses server, which only preRegister sets, so the port must be registered before it is
     * started. The container is registered and started through the MBean server, then given a
     * reference back to this port.
     */
    protected void startService() throws Exception
    {
	container= new WSContainer(context,desc);
	server.registerMBean(container,null);
	server.invoke(container.getObjectName() , "start", new Object[ ] {}, new String[ ] { });
	container.setPort(this);
    }

    /**
     * Operations are unregistered before the container they point to. setInited(false) makes the
     * next invoke run container init and loadOperations again. An exception in any step is
     * printed, and the steps after it do not run.
     */
    protected void stopService()
    {
	try {
	    // remove all operation Mbean
	    Iterator it=wsoperas.iterator();
	    while(it.hasNext()) 
	    {  
		WSOperation op=(WSOperation)it.next();
		server.unregisterMBean(op.getObjectName() );
	    }
	    wsoperas.clear();
	    // remove the container
	    if (container!=null) {
		container.setInited(false);
		server.unregisterMBean(container.getObjectName());
	    }
	    operasLoaded=false;
	}  catch (Exception e)  {
	    e.printStackTrace();
	}
    }


    /**
     * For example, application calc and port CalcPort give
     * WebServices:name=WebServicesPort,WebService=calc,Port_name=CalcPort.
     */
    public ObjectName preRegister(MBeanServer server, ObjectName name ) throws Exception
    {
        this.server = server;
        if( name == null ) {
            name = new ObjectName("WebServices:name=WebServicesPort,WebService="+desc.getAppDescription().getName()+",Port_name="+desc.name);
        }
        objname = name;
        return name ;
    }
    
    public void postRegister(java.lang.Boolean registrationDone)
    {
    }
    
    public void preDeregister()
    {
        stop();
    }
    
    public void postDeregister()
    {
    }
   
    /**
     * Reads the runtime config from the container's tie object and prepares both mapping tools
     * with it. For each operation info it then creates, wires, registers and starts a WSOperation.
     * Wiring must come before registerMBean, because the operation's preRegister reads the
     * container and the port config. A failure is wrapped in a ServerException; operations added
     * before it stay in wsoperas and the loaded flag stays false.
     */
    public synchronized void loadOperations() throws Exception
    {
	if (operasLoaded) {operasLoaded =true; return;}
	try{
	    rc=container.getTieObject().getWSRuntimeConfig();
	    x2j.initConfig(rc);
	    j2x.initConfig(rc);
	    WSDLOperationInfo[] ops=rc.getOperationInfos();
	    int len= Array.getLength(ops); 
	    for (int i=0;i<len;i++)
	    {
		WSOperationDescription description=new WSOperationDescription(ops[i]);
		WSOperation operation=new WSOperation(description);
		wsoperas.add(operation);
		operation.setContianer(container);	
		operation.setPortConfig(rc);
		operation.setJ2XTool(j2x);
		server.registerMBean(operation,null);
		server.invoke(operation.getObjectName() , "start", new Object[] {}, new String[] { });
	    }
	    operasLoaded=true;
	}catch(Exception e)
	{
	    throw new ServerException(sm.get("err.WSPort.operations.load"),e);
	}
    }


    /**
     * Handles a client SOAP request message and
     * returns the response SOAP message.
     */
    public SOAPMessage invoke(ServletEndpointContext cx) throws Exception
    {
	// The first request after a start initialises the container with its own context and loads the
	// operations; later requests skip both while the container stays inited.
	if(!container.isInited()) {container.init(cx);loadOperations();}
	SOAPMessageContext smc = (SOAPMessageContext)cx.getMessageContext();
	SOAPMessage input = smc.getMessage();
	String action=null;	
	// Surrounding double quotes are stripped, so a quoted "urn:svc/add" becomes urn:svc/add; a
	// leading quote with no trailing one loses only the leading quote.
	action=(String)smc.getProperty("com.fensalor.constants.webservice.soapAction");
	if (action!=null && action.startsWith("\"")) {
	    action=action.substring(1);
	    if (action.endsWith("\"")){
		action=action.substring(0,action.length()-1);
	    }
	}
	SOAPPart soapPart = input.getSOAPPart();
	SOAPEnvelope env = soapPart.getEnvelope();
	SOAPBody body = env.getBody();
	Iterator itr= body.getChildElements();
	SOAPElement opera=null;
	WSOperation op=null;
	// Only the first child of the body is read, and its local name is the candidate operation
	// name; an empty body leaves only the action, with an empty name.
	if (itr.hasNext()) {
	    opera=(SOAPElement)itr.next();
	    Name theName = opera.getElementName();
	    String operaName=theName.getLocalName();
	    op=findOperation(action,operaName);
	    if(op==null) {throw new ProcedureNotPresentException(sm.get("err.WSPort.invoke.name",operaName));}
	}else
	{
	    op=findOperation(action,"");
	    if(op==null) {throw new ProcedureNotPresentException(sm.get("err.WSPort.invoke.action",action));}
	}
	// rc is set only by loadOperations.
	if(rc==null) {throw new Exception(sm.get("err.WSPort.invoke.config"));}
	// An operation stopped through JMX is still found but refused here.
	if(op.getState()!=op.STARTED) {throw new Exception(sm.get("err.WSPort.invoke.start",op.getDescription().getName()));}
	String operationStyle=op.getDescription().getOperationStyle();
	Object[] reqs=null;
	// Styles are compared ignoring case. A document, null or unknown style, with the default
	// empty, ends in a ServerException.
	if((operationStyle!=null && operationStyle.compareToIgnoreCase("document")==0) || defaultOperationStyle.compareToIgnoreCase("document")==0)
	{
	    log.notice("Can't process document operation now!!!"+op.getDescription().getName());
	    throw new ServerException(sm.get("err.WSPort.invoke.style"));
	}else
	if((operationStyle!=null && operationStyle.compareToIgnoreCase("rpc")==0) || defaultOperationStyle.compareToIgnoreCase("rpc")==0)
	{
	    reqs=x2j.getParametersFromMessagebody(input,op.getDescription().getOperationInfo());
	}else
	{
	    throw new ServerException(sm.get("err.WSPort.invoke.style"));
	}   
	return op.invoke(reqs);
    }



    /**
     * Collects operations whose action matches the request action ignoring case, comparing only
     * the text after the last slash, or where both actions are null. A single match wins. Among
     * several, the first in set order with exactly the given name wins. Failing that, a non-empty
     * name is compared ignoring case with each full action, then each name. For example, actions
     * add and urn:x/add both match a request action add, so the body element name chooses between
     * them.
     */
    private WSOperation findOperation(String action,String methodname)
    {
	int lastSlash;
	if (action!=null) {
	    // Keeps only the text after the last '/', here and in each operation's action below; for
	    // example, "urn:svc/add" becomes "add".
	    lastSlash = action.lastIndexOf('/');
	    action = action.substring(lastSlash+1);
	}
	Iterator it=wsoperas.iterator();
	// Sized for every operation, so the match count never exceeds it.
	WSOperation[] matches=new WSOperation[wsoperas.size()];
	int i=0;
	while(it.hasNext()) 
	{  
	    WSOperation operation=(WSOperation)it.next();
	    String operationAction=operation.getDescription().getAction();
	    if (operationAction!=null) operationAction=operationAction.substring(operationAction.lastIndexOf('/')+1);
	    if (operationAction==null && action==null) {matches[i]=operation;i++;continue;}
	    if (operationAction!=null && action!=null && 
		(( operationAction.equals("") && action.equals(""))
		 || ( operationAction.compareToIgnoreCase(action)==0 ))){ matches[i]=operation;i++;}
	}
	if (i==1) return matches[0];
	if (i>1){
	    for (int j=0;j<i;j++){
		if (methodname!=null && matches[j].getDescription().getName().equals(methodname)) {return matches[j];}
	    }
	}
	if (methodname!=null && !methodname.equals("")){
	    Object[] operArray=wsoperas.toArray();
	    int len=Array.getLength(operArray);
	    for(int j=0;j<len;j++)
	    {
		WSOperation operation=(WSOperation)operArray[j];
		String operationAction=operation.getDescription().getAction();
		// This pass compares the whole action, not its last segment, with the element name.
		if( (operationAction!=null)  && (operationAction.compareToIgnoreCase(methodname)==0)) {return operation;}
	    }
	    for(int j=0;j<len;j++)
	    {
		WSOperation operation=(WSOperation)operArray[j];
		String operationName=operation.getDescription().getName();
		if((operationName!=null) && (operationName.compareToIgnoreCase(methodname)==0)){ return operation;}
	    }
	}
	return null;
    }

    /**
     * A relative base is resolved against the com.fensalor.home system property. A file base is
     * opened as a jar and read by entry name; otherwise the WSDL is read from under the base
     * directory.
     */
    public InputStream getWSDLStream() throws Exception
    {

	String name=desc.getAppDescription().getBase();
	String root=System.getProperty("com.fensalor.home");
	if( File.separatorChar != '/' ) {
	    name = name.replace( '/', File.separatorChar );
	}
	File file = new File( name );
	if( !file.isAbsolute() ) {
	    file = new File( root, name );
	}
        // A file base is treated as a jar; any other base is treated as a directory.
        if( file.isFile() ) {
		JarFile jarFile= new JarFile( file );
		String wsdl=desc.wsdl;
		// Jar entry names use '/', so backslashes in the configured WSDL path are converted.
		wsdl=wsdl.replace( '\\', '/' );
		ZipEntry zipEntry=jarFile.getEntry( wsdl );
		// Closing the returned stream closes the jar too.
		return new FilterInputStream(jarFile.getInputStream(zipEntry)) {
		    public void close() throws IOException { super.close(); jarFile.close(); }
		};
	}else{
	    // For example, on a '/' platform, base /srv/app and wsdl WEB-INF/calc.wsdl give
	    // /srv/app/WEB-INF/calc.wsdl.
	    return new FileInputStream(file.toString()+File.separatorChar+desc.wsdl);
	}
    }
}
