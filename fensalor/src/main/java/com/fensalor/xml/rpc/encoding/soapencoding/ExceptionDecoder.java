/*
 * Turns a SOAP fault back into an exception object. The fault code's prefix is resolved to a
 * namespace, and its local part picks the exception class. The fault string and the detail text
 * supply the message. For user-defined faults, the fault string names the class to build by
 * reflection. The exception is returned, not thrown.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.Decoder;
import com.fensalor.xml.rpc.encoding.EncodingConstants;
import com.fensalor.xml.rpc.server.ElementInfo;

import java.lang.reflect.Constructor;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.ServerException;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFault;

public class ExceptionDecoder implements Decoder {
    private static StringManager sm =
        StringManager.getManager("com.fensalor.xml.rpc.encoding.soapencoding");
    
	public Object decode(SOAPElement content, ElementInfo elementInfo) throws JAXRPCException, IllegalArgumentException {
		// The SOAPFault test also covers null, since instanceof is false for null.
		if (content == null || !(content instanceof SOAPFault)) {
            throw new IllegalArgumentException(
		           sm.get("rpc.encoding.soapencoding.decoder.illegalargument",
		                   "ExceptionDecoder.decode()", 
		                   "content", "null or not SOAPFault")); 
		}
		SOAPFault fault = (SOAPFault)content;
		String fCodeStr = fault.getFaultCode();
		
		String prefix = null;
		String uri = null;
		QName fCode = null;
		
		// The code must have a non-empty prefix: "env:Server" passes, while "Server" or ":Server"
		// is a format error.
		int index = fCodeStr.indexOf(":");
		if (index > 0 ) {
		    prefix = fCodeStr.substring(0, index);
		    // The prefix is resolved through the namespace declarations visible from this element.
		    uri = content.getNamespaceURI(prefix);
		}
		else {
		    throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.formaterror",
                                             "QName",
                                             fCodeStr));
		}
		try {
		    fCode = new QName(uri, fCodeStr.substring(index+1));
		}catch(IllegalArgumentException e) {
		    throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.formaterror",
                                             "QName",
                                             fCodeStr), e);
		}
		
		String exceptionName = fault.getFaultString();
		// The detail's text becomes the exception message; a fault without detail gives "".
		String msg = fault.getDetail() == null ? "" : fault.getDetail().getValue();
		
		Object exceptionObj = null;
		// Only local parts are compared, so the namespace resolved above does not affect which
		// branch is taken.
		if(EncodingConstants.SERVER_EXCEPTION.getLocalPart().
		    equals(fCode.getLocalPart())) 
		{			
			// Name and detail are joined with no separator, so "Boom" and "bad" give the message
			// "Boombad".
			exceptionObj = new ServerException(exceptionName+msg);
    	} else if (EncodingConstants.DATAENCODINGUNKNOWN_EXCEPTION.getLocalPart().
		    equals(fCode.getLocalPart()))
		{
		    exceptionObj = new MarshalException(exceptionName+msg);
		}
		else if (EncodingConstants.PROCEDURENOTPRESENT_EXCEPTION.getLocalPart().
		    equals(fCode.getLocalPart()))
		{
		    exceptionObj = new RemoteException(exceptionName+msg);
		}
		else if (EncodingConstants.BADARGUMENTS_EXCEPTION.getLocalPart().
		    equals(fCode.getLocalPart()))
		{
		    exceptionObj = new RemoteException(exceptionName+msg);
		}
		else if (EncodingConstants.USERDEFINED_EXCEPTION.getLocalPart().
		    equals(fCode.getLocalPart())) 
		{
			try{
			    // resolve the class without running its initializers until it is known to be an exception type
			    Class exceptionClz = Class.forName(exceptionName, false,
			                                       ExceptionDecoder.class.getClassLoader());
			    // only exception types may be built from the remote fault
			    if (!Throwable.class.isAssignableFrom(exceptionClz)) {
			        // Thrown inside the try, so a non-exception class ends in the RemoteException
			        // below like any other reflection failure.
			        throw new ClassCastException(exceptionName);
			    }
			    Constructor cons = null;
			    try {
			        // A constructor taking one String is preferred so that the detail text becomes
			        // the message.
			        cons = exceptionClz.getConstructor(new Class[]{String.class});
			        exceptionObj = cons.newInstance(new Object[]{msg});
			    }catch(java.lang.NoSuchMethodException nsme) {
			        // Without one, the public no-argument constructor is used and the detail text
			        // is dropped; if that is missing too, the outer catch takes over.
			        cons = exceptionClz.getConstructor(new Class[]{});
			        exceptionObj = cons.newInstance(new Object[]{});
			    }			    
			}catch(Exception e) {
				// A class that is not found, has no usable constructor or has a constructor that
				// throws lands here.
				exceptionObj = new RemoteException(exceptionName+":\n"+msg);
			}
		} 
		else { //if the server exception's fault code is not equal to the above defined.
			// Unknown fault codes still yield a RemoteException, with name and detail on separate
			// lines.
			exceptionObj = new RemoteException(exceptionName+"\n"+msg);
		} 
		return exceptionObj;		
	}
}
