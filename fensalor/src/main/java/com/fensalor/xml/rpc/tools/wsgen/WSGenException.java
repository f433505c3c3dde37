/*
 * A checked exception carrying a message for failures while building service configuration.
 */
package com.fensalor.xml.rpc.tools.wsgen;

public class WSGenException extends Exception {
    public WSGenException(String message) {
        super(message);   
    }
}
