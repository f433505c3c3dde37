/*
 * Creates JAX-RPC Service objects in three ways: from a WSDL location through ConfiguredService,
 * from a bare service name through BaseService, or by instantiating a generated implementation
 * class. The overloads that take Properties ignore them and delegate to the simpler forms, so they
 * fail in the same ways.
 */
package com.fensalor.xml.rpc.client;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.client.proxy.ConfiguredService;

import java.net.URL;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.ServiceFactory;

public class ServiceFactoryImpl extends ServiceFactory {
    private static StringManager sm =
	StringManager.getManager(ServiceFactoryImpl.class);

    public ServiceFactoryImpl() { 
    }
     
    public Service createService(URL wsdlDocumentLocation,QName serviceName) throws ServiceException {
	// A null location is rejected with an unchecked IllegalArgumentException before any parsing,
	// whereas every failure inside ConfiguredService is wrapped as a ServiceException.
	if(wsdlDocumentLocation==null)
	    throw new IllegalArgumentException(sm.get("err.factory.service.create"));
	ConfiguredService cs = null;
	try{
	    cs = new ConfiguredService(wsdlDocumentLocation,serviceName);
	}catch(Exception e1){
	    throw new ServiceException(e1);
	}
	return cs;
    }

    /**
     * No WSDL is read, so calls from the returned service carry no operation details until the
     * caller adds them.
     */
    public Service createService(QName serviceName) throws ServiceException {
	return new BaseService(serviceName);
    } 

    /**
     * Creates the service class that WSGen generated for serviceInterface: the interface name
     * plus "_Impl", loaded beside the interface.
     */
    public Service loadService(Class serviceInterface) throws ServiceException {
	try{
	    // The class is initialized on load and needs an accessible no-argument constructor. A
	    // missing class, a failing constructor or a class that is not a Service are all wrapped in
	    // ServiceException.
	    Class implClass = Class.forName(serviceInterface.getName() + "_Impl", true,
					    serviceInterface.getClassLoader());
	    return (Service)implClass.newInstance();
	}catch(Exception e){
	    throw new ServiceException(e);
	}
    }

    /**
     * The generated service class carries its own configuration, so the WSDL location and the
     * properties are not needed.
     */
    public Service loadService(URL wsdlDocumentLocation, Class serviceInterface, Properties properties) throws ServiceException {
	return loadService(serviceInterface);
    }

    /**
     * Properties are ignored, and a null location still raises IllegalArgumentException through
     * createService.
     */
    public Service loadService(URL wsdlDocumentLocation, QName serviceName, Properties properties) throws ServiceException {
	return createService(wsdlDocumentLocation, serviceName);
    }
}
