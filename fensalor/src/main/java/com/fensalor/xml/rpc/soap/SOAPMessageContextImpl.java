package com.fensalor.xml.rpc.soap;

import java.util.HashMap;
import java.util.Iterator;

import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPMessage;

/**
 * The context of one SOAP exchange: the message plus named properties kept in a map.
 */
public class SOAPMessageContextImpl implements SOAPMessageContext {
    private HashMap props = new HashMap();
    private SOAPMessage message;

    // No handler chain assigns SOAP actor roles, so none are reported.
    private String[] roles = new String[0];

    public SOAPMessage getMessage() {
        return message;
    }

    public void setMessage(SOAPMessage message) {
        this.message = message;
    }

    public String[] getRoles() {
        return roles;
    }

    public void setProperty(String name, Object value) {
        props.put(name, value);
    }

    public Object getProperty(String name) {
        return props.get(name);
    }

    public void removeProperty(String name) {
        props.remove(name);
    }

    public boolean containsProperty(String name) {
        return props.containsKey(name);
    }

    public Iterator getPropertyNames() {
        return props.keySet().iterator();
    }
}
