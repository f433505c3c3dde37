package com.fensalor.xml.rpc.server;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.rpc.server.ServletEndpointContext;
import javax.xml.soap.SOAPMessage;

/**
 *  Controller maps incoming JAX-RPC HttpRequest messages
 *  onto callable SOAPMessage consumers.
 **/
public interface Controller {
   /**
    * 对SOAPMessage进行处理，同时处理JAX-RPC runtime 异常.
    * 提供handle方法的实现，根据实现来处理SOAP请求，并通过ServletEndpointContext的
    * getMessageContext()方法修改或设定MessageContext.
    **/
   SOAPMessage handle(ServletEndpointContext sec);
   /**
    * Writes the WSDL document to the given response instead of returning it. The request is passed
    * so an implementation can use its details.
    */
   void writeWSDLDocument(HttpServletRequest request, HttpServletResponse response);
}
