package com.fensalor.xml.ws.deploy.runtime;

import com.fensalor.xml.ws.model.ServiceID;

import java.util.HashMap;
import java.util.Map;

/**
 * A deployed web module: the request path, relative to its context, of each endpoint it serves.
 */
public class WebServiceModule {

    private Map<ServiceID, String> requestPaths = new HashMap<ServiceID, String>();

    public void addRequestPath(ServiceID serviceID, String requestPath) {
        requestPaths.put(serviceID, requestPath);
    }

    /**
     * Returns the path the port is deployed at, or null.
     */
    public String getRequestPathByServiceID(ServiceID serviceID) {
        return requestPaths.get(serviceID);
    }
}
