package com.fensalor.xml.rpc.server;

/**
 * The JAX-RPC runtime element representing a return element.
 */
public class ReturnInfo extends ElementInfo {

    /**
     * The element name is fixed as "return", so every instance reports the same name.
     */
    public ReturnInfo() {
        super();
    }

    public String getName() {
        return "return";
    }
}
