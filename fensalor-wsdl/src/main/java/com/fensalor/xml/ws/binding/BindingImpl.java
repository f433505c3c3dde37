package com.fensalor.xml.ws.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.ws.Binding;
import javax.xml.ws.handler.Handler;

/**
 * A binding identified by its binding URI, such as "http://schemas.xmlsoap.org/wsdl/soap/http".
 */
public class BindingImpl implements Binding {

    private String bindingID;

    private List<Handler> handlerChain = new ArrayList<Handler>();

    public BindingImpl(String bindingID) {
        this.bindingID = bindingID;
    }

    public String getBindingID() {
        return bindingID;
    }

    /**
     * Returns a copy: changing it does not change the binding.
     */
    public List<Handler> getHandlerChain() {
        return new ArrayList<Handler>(handlerChain);
    }

    public void setHandlerChain(List<Handler> chain) {
        handlerChain = new ArrayList<Handler>(chain);
    }
}
