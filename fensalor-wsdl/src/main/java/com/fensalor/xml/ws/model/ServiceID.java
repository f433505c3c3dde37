package com.fensalor.xml.ws.model;

import java.util.Objects;

/**
 * Names one port of a service: the WSDL target namespace, the service name and the port name.
 * Equal IDs name the same port, so an ID can be used as a lookup key.
 */
public class ServiceID {

    private final String tns;

    private final String service;

    private final String port;

    public ServiceID(String tns, String service, String port) {
        this.tns = tns;
        this.service = service;
        this.port = port;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ServiceID)) {
            return false;
        }
        ServiceID other = (ServiceID) o;
        return Objects.equals(tns, other.tns) && Objects.equals(service, other.service)
                && Objects.equals(port, other.port);
    }

    public int hashCode() {
        return Objects.hash(tns, service, port);
    }
}
