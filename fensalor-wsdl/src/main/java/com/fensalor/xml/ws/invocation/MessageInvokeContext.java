package com.fensalor.xml.ws.invocation;

import com.fensalor.xml.ws.connection.SOAPConnection;

/**
 * The context of one invocation: the connection it came in on.
 */
public class MessageInvokeContext {

    private SOAPConnection connection;

    public MessageInvokeContext(SOAPConnection connection) {
        this.connection = connection;
    }

    public SOAPConnection getConnection() {
        return connection;
    }
}
