package com.fensalor.xml.rpc.client.proxy;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.client.dii.ConfiguredCall;
import com.fensalor.xml.rpc.server.WSDLOperationInfo;
import com.fensalor.xml.rpc.server.WSPortConfig;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.rpc.Call;
import javax.xml.rpc.Stub;

/**
 * proxyInvocationHandler class is the implement class of InvocationHandler for proxy object
 */

public class proxyInvocationHandler implements InvocationHandler, Stub {

    private WSPortConfig rc = null;
    private Class endpointClass;
    private Map properties = new HashMap();

    /**
     * The message manager is keyed by this class.
     */
    private static StringManager sm = StringManager.getManager(proxyInvocationHandler.class);

    /**
     * The construction method to build a proxyInvocationHandler object
     *
     * @param config            a WSPortConfig which contain the info in WSDL for this port
     * @param endpointInterface represent the type of the PortClass
     */
    public proxyInvocationHandler(WSPortConfig config, Class endpointInterface) {
        rc = config;
        endpointClass = endpointInterface;
    }

    /**
     * it implements the invoke method of InvocationHandler
     *
     * @param proxy  represent the proxy instance that is invoked
     * @param method  the method corresponds to the method invoked on the proxy instance
     * @param args    represent the arguments of the method when invoked on the proxy object.
     * @throws Exception  if there are some problems, then an Exception will be thrown
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        Object res = null;
        // A proxy passes null args for a no-argument method; an empty array keeps the length
        // checks and ac.invoke uniform.
        if (args == null) args = new Object[0];
        Class dec = method.getDeclaringClass();
        String mname = method.getName();
        // Any method declared by the endpoint interface or one of its supertypes other than Object
        // is sent as a remote call; Object and Stub methods fall through to the name checks below.
        if (dec != Object.class && dec.isAssignableFrom(endpointClass)) {  //invoke actual proxy method
            WSDLOperationInfo operation = (WSDLOperationInfo) rc.findOperation(method);
            if (operation == null)
                throw new Exception(sm.get("err.invocationhandle.find", method.getName()));
            ConfiguredCall ac = new ConfiguredCall(rc, operation);
            // Credentials and endpoint are read from the stub properties on every call, so a later
            // _setProperty affects the next call. A null or empty endpoint leaves the target
            // address unset here.
            ac.setProperty(Call.USERNAME_PROPERTY, _getProperty(Call.USERNAME_PROPERTY));
            ac.setProperty(Call.PASSWORD_PROPERTY, _getProperty(Call.PASSWORD_PROPERTY));
            String endpoint = (String) _getProperty(Stub.ENDPOINT_ADDRESS_PROPERTY);
            if (endpoint != null && !"".equals(endpoint))
                ac.setTargetEndpointAddress(endpoint);
            res = ac.invoke(args);
        } else if (mname.equals("_setProperty")) {
            int num = Array.getLength(args);
            if (num != 2)
                throw new Exception(sm.get("err.invocationhandle.set"));
            _setProperty((String) args[0], args[1]);
        } else if (mname.equals("_getPropertyNames")) {
            int num = Array.getLength(args);
            if (num != 0)
                throw new Exception(sm.get("err.invocationhandle.getnames"));
            res = _getPropertyNames();
        } else if (mname.equals("_getProperty")) {
            int num = Array.getLength(args);
            if (num != 1)
                throw new Exception(sm.get("err.invocationhandle.get"));
            res = _getProperty((String) args[0]);
        } else if (mname.equals("equals")) {
            res = Boolean.valueOf(proxy == args[0]);
        } else if (mname.equals("hashCode")) {
            res = Integer.valueOf(System.identityHashCode(proxy));
        } else if (mname.equals("toString")) {
            res = endpointClass.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
        }
        return res;
    }

    /**
     * it implements the _setProperty method of javax.xml.rpc.Stub
     */
    public void _setProperty(String name, Object value) {
        // Each handler has its own map, so properties set on one proxy never reach another.
        properties.put(name, value);
    }

    /**
     * it implements the _getProperty method of javax.xml.rpc.Stub
     */
    public Object _getProperty(String name) {
        return properties.get(name);
    }

    /**
     * it implements the _getPropertyNames method of javax.xml.rpc.Stub
     */
    public Iterator _getPropertyNames() {
        return properties.keySet().iterator();
    }
}
