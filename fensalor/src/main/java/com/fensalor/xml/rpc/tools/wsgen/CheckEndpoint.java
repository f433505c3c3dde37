/*
 * Validates a service endpoint interface and its implementation class by reflection, throwing
 * WSGenException with a localized message at the first violation. checkEndpoint checks the type
 * itself, then every public field and every public method, including inherited ones.
 * checkEndpointImpl separately checks that an implementation class implements the interface and
 * can be instantiated. Parameter and return types are judged by JavaTypeHelper.
 */
package com.fensalor.xml.rpc.tools.wsgen;

import com.fensalor.util.StringManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.Remote;
import java.rmi.RemoteException;

public class CheckEndpoint {

	private static StringManager sm = StringManager.getManager(CheckEndpoint.class);

	public static void checkEndpoint(Class endpoint) throws WSGenException {

		checkClass(endpoint);

		String endpointName = endpoint.getName();

		Field fields[] = endpoint.getFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			checkField(endpointName, field);
		}

		Method methods[] = endpoint.getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			checkMethod(endpointName, method);
		}

	}

	private static void checkClass(Class endpoint) throws WSGenException {

		// The SEI must be an interface extending java.rmi.Remote.
		if (!endpoint.isInterface()) {
			throw new WSGenException(sm.get("wsgen.check.interface", endpoint.getName()));
		}
        
        if(!Remote.class.isAssignableFrom(endpoint)) {
            throw new WSGenException(sm.get("wsgen.check.remote", endpoint.getName()));
        }
	}

	/**
	 * Rejects any public static final field. Fields declared in an interface are implicitly
	 * public, static and final, so any constant on the interface or an inherited interface fails
	 * the check.
	 */
	private static void checkField(String endpoint, Field field) throws WSGenException {
		int mod = field.getModifiers();
		if (!(Modifier.isPublic(mod) && Modifier.isStatic(mod) && Modifier.isFinal(mod)))
			return;
		throw new WSGenException(sm.get("wsgen.check.publicConstants", endpoint, field.getName()));
	}

	/**
	 * Each declared exception must be a RemoteException subtype or a checked exception, meaning an
	 * Exception that is not a RuntimeException, and at least one must be a RemoteException
	 * subtype. E.g. throws RemoteException, IOException passes. Throws IllegalArgumentException
	 * alone fails as a runtime exception, and a method with no throws clause fails the
	 * RemoteException rule.
	 */
	private static boolean checkMethod(String endpoint, Method mth) throws WSGenException {
		boolean throwRemoteEx = false;
		
		Class exceptionTypes[] = mth.getExceptionTypes();
		for (int i = 0; i < exceptionTypes.length; i++) {
			Class exceptionType = exceptionTypes[i];

            if(RemoteException.class.isAssignableFrom(exceptionType)) 
            {
            	throwRemoteEx = true;
            } else {
          	  	if(!Exception.class.isAssignableFrom(exceptionType))
          	  	{
					throw new WSGenException(sm.get("wsgen.check.userException",
							new Object[] { endpoint, mth.getName(), exceptionType.getName() }));
          	  	}
          	  	if(RuntimeException.class.isAssignableFrom(exceptionType))
          	  	{
          	  		throw new WSGenException(sm.get("wsgen.check.userException",
          	  					new Object[] { endpoint, mth.getName(), exceptionType.getName() }));
          	  	}
            }
        }
        if(!throwRemoteEx) {
            throw new WSGenException(sm.get("wsgen.check.remoteException", endpoint, mth.getName()));
        }
		
        // Return Type
        Class ret = mth.getReturnType();
        // A void return passes because JavaTypeHelper's table contains void.
        if (!isJaxrpcSupport(ret))  {
            throw new WSGenException(sm.get("wsgen.check.return", endpoint, mth.getName()));
        }
        
        // Parameter Type  
        Class params[] = mth.getParameterTypes();
        for (int i = 0; i < params.length; i++) {
            Class param = params[i];
            // Holder parameters skip the type check entirely, so the type of the value they hold
            // is not checked here.
            if (isHolder(param)) {
                // Is it a javax.xml.rpc.holders.Holder class?
                continue;
            }
            
            if (!isJaxrpcSupport(param))  {
                throw new WSGenException(sm.get("wsgen.check.parameter", new Object[]{endpoint, mth.getName(), param.getName()}));
            }
        }

    	return true;
	}

	public static boolean isHolder(Class javaType) {
		return JavaTypeHelper.isHolder(javaType);
	}

	public static boolean isJaxrpcSupport(Class javaType) {
		return JavaTypeHelper.isSupportedByRPC(javaType);
	}

	public static void checkEndpointImpl(Class endpoint, Class endpointImpl) throws WSGenException {

		// The implementation must be assignable to the interface and must be neither an interface
		// nor abstract.
		if (!endpoint.isAssignableFrom(endpointImpl))
			throw new WSGenException(sm.get("wsgen.check.endpointImpl", endpoint.getName(), endpointImpl.getName()));

		int mod = endpointImpl.getModifiers();
		if (Modifier.isInterface(mod) || Modifier.isAbstract(mod)) {
			throw new WSGenException(sm.get("wsgen.check.endpointImpl.concrete", endpointImpl.getName()));
		}

	}

}
