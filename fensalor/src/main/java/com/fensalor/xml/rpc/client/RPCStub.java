/*
 * Keeps stub properties in a map and, from the standard username and password properties, adds an
 * HTTP Basic Authorization header to outgoing MIME headers.
 */
package com.fensalor.xml.rpc.client;

import java.util.HashMap;
import java.util.Iterator;

import javax.xml.rpc.Stub;
import javax.xml.soap.MimeHeaders;

import java.util.Base64;

public class RPCStub implements Stub{
    private HashMap map= new HashMap();
   
    public void _setProperty(java.lang.String name, java.lang.Object value){
	map.put(name,value);
    }
   
    public java.lang.Object _getProperty(java.lang.String name) {
	return map.get(name);
    }
   
    public java.util.Iterator _getPropertyNames(){
	return map.keySet().iterator();
    }
    
    protected void prepare(MimeHeaders headers){
	String userid = (String)_getProperty("javax.xml.rpc.security.auth.username");
	String pass   = (String)_getProperty("javax.xml.rpc.security.auth.password");
	
	// The header is added only when both properties are set and the username is not empty;
	// otherwise the headers are left as they are. Bytes use the platform default charset. Example:
	// username "a" and password "b" encode "a:b" as "Basic YTpi".
	if(userid != null && pass != null && !userid.equals("")){
	    byte[] encodedPassword = (userid + ":" + pass).getBytes();
	    Base64.Encoder encoder = Base64.getEncoder();
	    headers.setHeader("Authorization", "Basic " + encoder.encodeToString( encodedPassword ));
	}
    }
}
