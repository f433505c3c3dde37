/*
 * Checked exception that carries only a message for deploy failures.
 */
package com.fensalor.xml.rpc.tools.wsdeploy;

public class WSDeployException extends Exception {
    public WSDeployException(String message) {
        super(message);
    }
}
