/*
 * Pairs the servlet request and response of one HTTP exchange; both are stored as given, null
 * included, and handed back unchanged by the getters.
 */
package com.fensalor.xml.ws.connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The HTTP exchange of one invocation.
 */
public class SOAPConnection {

    private HttpServletRequest request;

    private HttpServletResponse response;

    public SOAPConnection(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;
    }

    public HttpServletRequest getServletRequest() {
        return request;
    }

    public HttpServletResponse getServletResponse() {
        return response;
    }
}
