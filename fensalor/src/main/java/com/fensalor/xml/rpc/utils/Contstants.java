/*
 * Declares one string constant, a property key naming a SOAP action.
 */
package com.fensalor.xml.rpc.utils;

public interface Contstants {
    static final public String soapAction = "com.fensalor.constants.webservice.soapAction";
}
