/*
 * Hands out a new SOAPConnectionImpl on each createConnection call; the factory keeps no state.
 */
package com.fensalor.xml.soap;

import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;

public final class SOAPConnectionFactoryImpl extends SOAPConnectionFactory {

    public SOAPConnection createConnection() throws SOAPException {
        return new SOAPConnectionImpl();
    }

}
