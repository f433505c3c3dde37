/*
 * Implements dynamic SOAP invocation: callers describe an operation piece by piece, then invoke
 * it. Parameter descriptors collect in tempParas, the operation name and return type go into
 * opinfo, and options go into props. On invoke, prepareOperationInfo copies style properties and
 * the parameter list into opinfo, Java2XML turns opinfo and the arguments into a request, auth and
 * SOAPAction headers are added, the message goes over a new SOAPConnection to endpointAddress, and
 * XML2Java reads the returns back. Endpoint, operation name and parameters must be set before
 * invoke; subclasses override isParameterAndReturnSpecRequired and prepareSoapAction to supply
 * opinfo themselves.
 */
package com.fensalor.xml.rpc.client.dii;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.mapping.Java2XML;
import com.fensalor.xml.rpc.mapping.XML2Java;
import com.fensalor.xml.rpc.server.ParameterInfo;
import com.fensalor.xml.rpc.server.ReturnInfo;
import com.fensalor.xml.rpc.server.WSDLOperationInfo;
import com.fensalor.xml.rpc.server.WSDLTypeInfo;
import com.fensalor.xml.soap.Namespace;
import com.fensalor.xml.soap.SOAPConnectionImpl;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ParameterMode;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPMessage;

import java.util.Base64;

public class BaseCall implements Call{
    /**
     * Parameter descriptors in the order they were added; prepareOperationInfo hands them to
     * opinfo in this same order.
     */
    protected ArrayList tempParas;
    /**
     * Describes the operation to send. The setters here build it up, each invoke partly rebuilds
     * it, and ConfiguredCall replaces it outright.
     */
    protected WSDLOperationInfo opinfo= new WSDLOperationInfo();
    private ArrayList outputList;
    private QName portName;
    private String endpointAddress;
    private HashMap props;
    private Java2XML j2x;
    private XML2Java x2j;

    private static StringManager sm =
	StringManager.getManager(BaseCall.class);

    public BaseCall(){
	super();
	tempParas = new ArrayList();
	props = new HashMap();
	j2x=new Java2XML();
	x2j=new XML2Java();
    }

    //Call Interface methods
    public boolean isParameterAndReturnSpecRequired(QName operationName){
	return true;
    }
  
    public void addParameter(String paramName, QName xmlType, ParameterMode parameterMode){
	ParameterInfo pinfo = new ParameterInfo(paramName);
	pinfo.setTypeInfo(makeWSDLType(xmlType));
        // OUT and INOUT parameters are flagged as holders, while IN or a null mode leaves the flag
        // unset. Duplicate names are kept, and getParameterTypeByName then finds only the first.
        if(parameterMode==ParameterMode.OUT||parameterMode==ParameterMode.INOUT)
            pinfo.setHolder(true);
	tempParas.add(pinfo);
    }
  
    public void addParameter(String paramName, QName xmlType, java.lang.Class javaType, ParameterMode parameterMode) {
	ParameterInfo pinfo = new ParameterInfo(paramName);
	pinfo.setTypeInfo(makeWSDLType(xmlType,javaType));
	if(parameterMode==ParameterMode.OUT||parameterMode==ParameterMode.INOUT)
            pinfo.setHolder(true);

	tempParas.add(pinfo);
    }
    
    /**
     * Scans in insertion order and converts the first matching descriptor back through
     * makeXmlType; an unknown name gives null.
     */
    public QName getParameterTypeByName(String paramName){
	int size = tempParas.size();
	for(int i=0; i<size; i++){
	    ParameterInfo pinfo = (ParameterInfo) tempParas.get(i);
	    if( pinfo.getName().equals(paramName) )
		return makeXmlType((WSDLTypeInfo)pinfo.getTypeInfo());
	} 
	return null;  
    }

    public void setReturnType( QName xmlType ){
	// This is always true here, but ConfiguredCall returns false, which turns both setReturnType
	// overloads into no-ops there, since the return info comes from its WSDL operation.
	if ( isParameterAndReturnSpecRequired(null) ){
	    ReturnInfo ri = new ReturnInfo();
	    ri.setTypeInfo(makeWSDLType(xmlType));
	    opinfo.setReturnInfo(ri);
	}
    }

    public void setReturnType( QName xmlType, Class javaType ){
	if ( isParameterAndReturnSpecRequired(null) ){
	    ReturnInfo ri = new ReturnInfo();
	    ri.setTypeInfo(makeWSDLType(xmlType,javaType));
	    opinfo.setReturnInfo(ri);
	}
    }
    
    /**
     * Rebuilds a QName from the return info stored by setReturnType.
     */
    public QName getReturnType(){
	ReturnInfo ri = opinfo.getReturnInfo();
	WSDLTypeInfo wtype = (WSDLTypeInfo)ri.getTypeInfo();
	return makeXmlType(wtype);
    }
    
    public void removeAllParameters(){
	tempParas.clear();
    }
    
    private QName makeXmlType(WSDLTypeInfo wtype){
	String tname = wtype.getXmlTypeName(); 
	String space = wtype.getNamespace().getURI();
	if(tname=="struct") tname=wtype.getNamespace().getPrefix();
	// Every "xsd:" is removed from the stored name, so "xsd:int" in namespace U gives QName(U,
	// "int").
	return new QName(space,tname.replaceAll("xsd:", ""));
    }
    
    /**
     * Encodes a simple type as "xsd:" plus the local part, under a namespace with prefix xsd and
     * the QName's URI. For example, int in the schema namespace becomes "xsd:int".
     */
    private WSDLTypeInfo makeWSDLType(QName xmlType){
	WSDLTypeInfo wtype = new WSDLTypeInfo();
	wtype.setXmlTypeName("xsd:" + xmlType.getLocalPart() );
	wtype.setNamespace(new Namespace("xsd",xmlType.getNamespaceURI()));
	return wtype;
    }
    
    /**
     * The Java class is not stored. The type is marked "struct", and the QName's local part is
     * kept as the namespace prefix, with the QName's URI as the namespace URI.
     */
    private WSDLTypeInfo makeWSDLType(QName xmlType, Class javaType){
	WSDLTypeInfo wtype = new WSDLTypeInfo();
	wtype.setXmlTypeName("struct");
	wtype.setNamespace(new Namespace(xmlType.getLocalPart(),xmlType.getNamespaceURI()));
	return wtype;
    }
    
    public QName getOperationName(){
	return new QName(opinfo.getNamespaceURI(),opinfo.getOperationName());
    }
    
    /**
     * Only the local part and namespace URI are kept, so any prefix on operationName is lost;
     * getOperationName rebuilds the QName from these two.
     */
    public void setOperationName(QName operationName){
	opinfo.setOperationName(operationName.getLocalPart());
	opinfo.setNamespaceURI(operationName.getNamespaceURI());
    }
    
    public QName getPortTypeName(){
	return portName;
    }
    
    public void setPortTypeName( QName portType ){
	portName = portType;
    }
    
    public void setTargetEndpointAddress(java.lang.String address){
	endpointAddress = address;
    }
    
    public java.lang.String getTargetEndpointAddress(){
	return endpointAddress;
    }
  
    public void setProperty(java.lang.String name, java.lang.Object value){
	props.put(name,value);
    }
   
    public java.lang.Object getProperty(java.lang.String name){
	return props.get(name);
    }
  
    public void removeProperty(java.lang.String name){
	props.remove(name);
    }
    
    public java.util.Iterator getPropertyNames(){
	return props.keySet().iterator();
    }

    public java.lang.Object invoke(java.lang.Object[] inputParams) throws java.rmi.RemoteException{
	SOAPConnection cx= null;
	SOAPMessage    request = null;
	Object[]       resp=null;
	// Each invoke rebuilds opinfo's parameters from tempParas, so parameters added since the last
	// call take effect.
	if(isParameterAndReturnSpecRequired(null))
	    prepareOperationInfo();
	
	try{
	    request = j2x.makePatametersToMessage(opinfo,inputParams);
	    MimeHeaders headers=request.getMimeHeaders();
	    prepareUserPass(headers);
	    prepareSoapAction(headers);
	    // saveChanges runs after the headers are set, so the message that is sent includes them.
	    request.saveChanges();
      
	    SOAPConnectionFactory cxFact= SOAPConnectionFactory.newInstance();
	    cx= cxFact.createConnection();
	}catch(Exception ee){
	    // Failures while building the message or opening the connection are reported under
	    // err.client; anything after that is reported under err.remote.
	    throw new RemoteException(sm.get("err.client"),ee);
	}

	try{
	    SOAPMessage reply = cx.call(request, endpointAddress);
	    cx.close();
	    resp = x2j.getReturnsFromMessagebody(reply,opinfo);
	} catch(RemoteException re){
	    // A RemoteException from the send or from reading the reply is passed on unchanged instead
	    // of being wrapped again.
	    throw re;
	} catch(Throwable e){
	    throw new RemoteException(sm.get("err.remote"),e);
	}

	// Only the first value read from the reply is returned.
	return resp[0]; 
    }
    
    public java.lang.Object invoke(QName operationName, java.lang.Object[] inputParams) throws java.rmi.RemoteException{
	// Setting the name first matters in ConfiguredCall, where setOperationName also picks the WSDL
	// operation whose info invoke then sends.
	setOperationName(operationName);
	return invoke(inputParams);
    }
    
    /**
     * The request is sent only when the connection is a SOAPConnectionImpl. Failures are thrown as
     * JAXRPCException, because the method declares no checked exceptions.
     */
    public void invokeOneWay(java.lang.Object[] inputParams){
	SOAPConnection cx= null;
	SOAPMessage    request = null;
	if(isParameterAndReturnSpecRequired(null))
	    prepareOperationInfo();
	
	try{
	    request = j2x.makePatametersToMessage(opinfo,inputParams);
	    MimeHeaders headers=request.getMimeHeaders();
	    prepareUserPass(headers);
	    prepareSoapAction(headers);
	    request.saveChanges();
      
	    SOAPConnectionFactory cxFact= SOAPConnectionFactory.newInstance();
	    cx= cxFact.createConnection();
	if(cx instanceof SOAPConnectionImpl)
			((SOAPConnectionImpl)cx).callOneWay(request, endpointAddress);
	    cx.close();
	}catch(Exception ee){
		throw new JAXRPCException(sm.get("err.remote"),ee);
	}
	return;
    }
    
    /**
     * Adds HTTP Basic credentials only when the username is non-empty and the password is set. The
     * header value is "Basic " plus the Base64 of "user:password" in the platform default charset.
     */
    private void prepareUserPass(MimeHeaders headers){
	String userid = (String)getProperty("javax.xml.rpc.security.auth.username");
	String pass   = (String)getProperty("javax.xml.rpc.security.auth.password");
	
	if(userid != null && pass != null && !userid.equals("")){
	    byte[] encodedPassword = (userid + ":" + pass).getBytes();
	    Base64.Encoder encoder = Base64.getEncoder();
	    headers.setHeader("Authorization", "Basic " + encoder.encodeToString( encodedPassword ));
	}
    }

    /**
     * Name of the HTTP header that carries the action; ConfiguredCall uses it too.
     */
    public static final String SOAPACTION_PROPERTY
	= "SOAPAction";
    
    /**
     * When soapaction.use is FALSE, the header is suppressed even if a URI is set. A non-empty
     * action is sent in double quotes; opinfo stores it unquoted, or "", or null when unset.
     */
    protected void prepareSoapAction(MimeHeaders headers){
	Boolean actionUse = (Boolean)getProperty("javax.xml.rpc.soap.http.soapaction.use");
	String action = (String)getProperty("javax.xml.rpc.soap.http.soapaction.uri");
	
	// Example: with uri "urn:op" and use unset or TRUE, opinfo gets urn:op and the header is
	// "urn:op" in quotes; with use FALSE, opinfo gets "" and no header is added.
	if(Boolean.FALSE.equals(actionUse))
	    action = "";
	
	opinfo.setSoapAction(action);
	if(action != null && !action.equals("")){
	    action = "\"" +action+"\"";
	    headers.setHeader(SOAPACTION_PROPERTY, action );
	}
    }

    /**
     * Only properties that are set override opinfo's styles, so earlier values remain when a
     * property is absent. The parameter array is a snapshot of tempParas taken at this moment.
     */
    private void prepareOperationInfo(){
	String opstyle = (String)getProperty("javax.xml.rpc.soap.operation.style");
	String encodeStyle = (String)getProperty("javax.xml.rpc.encodingstyle.namespace.uri");
	if(opstyle!=null)
	    opinfo.setOperationStyle(opstyle);
	if(encodeStyle!=null)
	    opinfo.setEncodingStyle(encodeStyle);

	int len =tempParas.size();
	ParameterInfo[] pis= new ParameterInfo[len];
	tempParas.toArray(pis);
	opinfo.setParamInfos(pis);
    }
    

    public java.util.Map getOutputParams(){
	return null;
    }
    
    public java.util.List getOutputValues() {
	return null;
    }
}
