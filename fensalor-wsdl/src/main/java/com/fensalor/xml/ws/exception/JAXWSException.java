package com.fensalor.xml.ws.exception;

import javax.xml.ws.WebServiceException;

/**
 * A failure of the JAX-WS runtime, such as an unsupported binding.
 */
public class JAXWSException extends WebServiceException {

    public JAXWSException(String message) {
        super(message);
    }
}
