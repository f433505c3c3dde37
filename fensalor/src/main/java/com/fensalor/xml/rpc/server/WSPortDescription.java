/*
 * Holds one port's deployment settings in public fields, read directly. Each string field starts
 * empty, not null. The WSPort constructor fills in port, and the application description is set
 * separately.
 */
package com.fensalor.xml.rpc.server;

public class WSPortDescription
{
    public String name;
    public String uri;
    public String interf;
    public String implem;
    public String tie;
    public String wsdl;
    public String service;
    // The location of the invoked port
    public String location;
    public WSPort port;
    private WSAppDescription appDescription;

    public WSPortDescription() {
        name = "";
        uri = "";
        interf = "";
        implem = "";
        tie = "";
        wsdl = "";
        service = "";
        location = "";
    }

    public void setAppDescription( WSAppDescription app ) {
        appDescription = app;
    }

    public WSAppDescription getAppDescription() {
        return appDescription;
    }
}
