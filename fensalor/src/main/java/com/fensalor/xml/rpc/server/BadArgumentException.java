/*
 * A RemoteException raised for an incorrect method argument; every constructor passes its message
 * and cause straight to RemoteException.
 */
package com.fensalor.xml.rpc.server;

import java.rmi.RemoteException;

/**
 * When the method get the incorrect argument.
 */
public class BadArgumentException
    extends RemoteException {

    public BadArgumentException() {
        super();
    }

    public BadArgumentException(String s) {
        super(s);
    }

    public BadArgumentException(String s, Throwable ex) {
        super(s,ex);
    }
}
