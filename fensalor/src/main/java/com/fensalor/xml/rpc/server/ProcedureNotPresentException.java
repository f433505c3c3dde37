package com.fensalor.xml.rpc.server;

import java.rmi.RemoteException;

/**
 * Thrown when a procedure indicated by operation name is not present.
 * The implementation of this exception is implementation dependent.
 */
public class ProcedureNotPresentException
    extends RemoteException {

    /**
     * This form has no detail message. The others carry a message and, optionally, a cause.
     */
    public ProcedureNotPresentException() {
    }

    public ProcedureNotPresentException(String s) {
        super(s);
    }

    public ProcedureNotPresentException(String s, Throwable ex) {
        super(s,ex);
    }

}
