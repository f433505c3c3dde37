/*
 * Holds WSDL binding metadata for an operation: namespace, encoding style, use, operation style
 * and SOAP action. New instances default to rpc style with encoded use, so document or literal
 * operations must override these through the setters. The namespace and the SOAP action start null
 * and get no default.
 */
package com.fensalor.xml.rpc.server;

/**
 * The JAX-RPC runtime element representing an operation element.
 */
public class WSDLOperationInfo extends OperationInfo {

    private String namespaceURI = null;
    private String encodingStyle = null;
    private String use = null;
    private String operationStyle = null;
    private String soapAction = null;

    public WSDLOperationInfo() {
        super();
        this.setUse("encoded");
        this.setOperationStyle("rpc");
        // The default encoding style is the SOAP 1.1 encoding namespace, which goes with the
        // encoded use set above.
        this.setEncodingStyle("http://schemas.xmlsoap.org/soap/encoding/");
    }

    public String getEncodingStyle() {
        return encodingStyle;
    }

    public void setEncodingStyle(String encodingStyle) {
        this.encodingStyle = encodingStyle;
    }

    public String getUse() {
        return use;
    }

    public void setUse(String use) {
        this.use = use;
    }

    public String getOperationStyle() {
        return operationStyle;
    }

    public void setOperationStyle(String operationStyle) {
        this.operationStyle = operationStyle;
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }

    public void setNamespaceURI(String namespaceURI) {
        this.namespaceURI = namespaceURI;
    }

    public String getSoapAction() {
        return soapAction;
    }

    public void setSoapAction(String soapAction) {
        this.soapAction = soapAction;
    }

}
