/*
 * String constants naming elements of the endpoint descriptor. WSAppDescription.loadPorts reads
 * endpoint entries by WSENDPOINT.
 */
package com.fensalor.xml.rpc.server;

/**
 * descriptor tag names
 */
public interface Tags {

    static final String WSAPPS = "wsapps";

    static final String WEBSERVICES = "webservices";

    static final String WSENDPOINTS = "fensalor-endpoints";

    static final String WSENDPOINT = "endpoint";
}
