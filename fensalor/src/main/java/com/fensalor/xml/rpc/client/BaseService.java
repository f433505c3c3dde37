/*
 * Implements a JAX-RPC Service for dynamic invocation without WSDL: it holds a service name and
 * hands out new BaseCall objects. Each createCall overload builds a fresh, independent call and
 * fills in only what its arguments give, so the endpoint address, parameters and return type must
 * be set on the call before it is invoked.
 */
package com.fensalor.xml.rpc.client;

import com.fensalor.xml.rpc.client.dii.BaseCall;

import java.net.URL;
import java.rmi.Remote;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.HandlerRegistry;

public class BaseService implements Service {
    private Call call = null;
    protected QName serviceName;
    private Remote remote = null;
   
    public BaseService(){
    }

    public BaseService(QName serviceName){
	this.serviceName = serviceName;
    }
    
    public Remote getPort(QName portName,Class serviceEndpointInterface) throws ServiceException {
	return remote;
    }
     
    public Remote getPort(java.lang.Class serviceEndpointInterface) throws ServiceException {
	return remote;
    }
  
    public Iterator getPorts() throws ServiceException{
	return null;
    }
    
    public URL getWSDLDocumentLocation(){
	return null;
    }
    
    public TypeMappingRegistry getTypeMappingRegistry(){
	return null;
    }
    
    public HandlerRegistry getHandlerRegistry(){
	return null;
    }
    
    public Call[] getCalls(QName portName) throws ServiceException{
	return new Call[1];
    }
   
    public Call createCall(QName portName) throws ServiceException{
	BaseCall bcall = new BaseCall();
	bcall.setPortTypeName(portName);
	return bcall;
    }
    
   public Call createCall(QName portName, QName operationName)throws ServiceException{
	BaseCall bcall = new BaseCall();
	bcall.setPortTypeName(portName);
	bcall.setOperationName(operationName);
	return bcall;
      
    }
    
    /**
     * A string operation name becomes a QName with no namespace, so the call receives an operation
     * name with an empty namespace URI.
     */
    public Call createCall(QName portName, String operationName) throws ServiceException{
	BaseCall bcall = new BaseCall();
	bcall.setPortTypeName(portName);
	bcall.setOperationName(new QName(operationName));
	return bcall;
    }
     
    /**
     * No port type or operation name is set here; the caller supplies them through the Call
     * setters.
     */
    public Call createCall()throws ServiceException{
	return new BaseCall();
    }
  
    public QName getServiceName(){
	return serviceName;
    }

   
}
