package com.fensalor.xml.rpc.server;

import com.fensalor.service.ServiceMBean;
import com.fensalor.util.RemoteBuffer;
import com.fensalor.xml.rpc.tools.wsctl.WebServiceInfo;

import javax.management.ObjectName;

/**
 * The management interface of the web services service.
 */
public interface WSServiceMBean extends ServiceMBean {

    /**
     * Returns the version of this service.
     */
    String getVersion();

    /**
     * returns the ObjectNames of all deployed web service applications
     * <p>
     *
     * @return returns the ObjectNames of all deployed web service applications
     */
    ObjectName[] findWSObjectNames();


    /**
     * install the webservice.
     */
    WebServiceInfo installWebService(String webserviceName, RemoteBuffer archiveFile, String virtualHost, String baseContext, String startType) throws Exception;

    /**
     * uninstall the webservice.
     */
    void uninstallWebService(String webserviceName) throws Exception;

    /**
     * list all webserivces deployed in this domain. return a webserivce names array.
     */
    String[] getWebServiceNames() throws Exception;

    /**
     * based on getWebServiceNames, return all servicenames details info .
     */
    WebServiceInfo[] getWebServiceInfos() throws Exception;

    /**
     * according the specified webserviceName to start the web service.
     */
    void startWebService(String webserviceName) throws Exception;

    /**
     * according the specified webserviceName to stop the web service.
     */
    void stopWebService(String webserviceName) throws Exception;

}
