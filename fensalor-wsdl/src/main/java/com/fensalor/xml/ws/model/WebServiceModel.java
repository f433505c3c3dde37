package com.fensalor.xml.ws.model;

import javax.xml.ws.Binding;

/**
 * A deployed service: the documents that describe it and the binding it is served with.
 */
public class WebServiceModel {

    private WsdlClosure wsdlClosure;

    private Binding binding;

    public WebServiceModel(WsdlClosure wsdlClosure, Binding binding) {
        this.wsdlClosure = wsdlClosure;
        this.binding = binding;
    }

    public WsdlClosure getWsdlClosure() {
        return wsdlClosure;
    }

    public Binding getBinding() {
        return binding;
    }
}
