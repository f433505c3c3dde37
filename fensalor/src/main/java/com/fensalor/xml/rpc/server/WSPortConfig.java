package com.fensalor.xml.rpc.server;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * Port settings read from the tie object: names, endpoint classes, the WSDL operations and the
 * type repository.
 */
public class WSPortConfig
{
    private String portName;
    private String nameSpace;
    private String location;
    private String transport; 
    private String	wsdlPortType; //the PortType qname from the WSDL file 

    private String endpointClassName; // client view
    private String endpointImplClassName; // server view
    private String tieClassName;
    private String stubClassName;

    private WSDLOperationInfo[] opers;	
    /**
     * Kept equal to the length of opers by setOperationInfos. It stays 0 until then, so
     * findOperation matches nothing.
     */
    private int opersNum = 0;
 	
    private TypeInfoRepository	repository = null;

    /**
    * @return port name
    */
    public String getPortName() {
        return portName;
    }

    /**
     * @param portName is port name
     */
    public void setPortName(String portName) {
        this.portName = portName;
    }

    /**
     * @return the address for the port 
     */
    public String getLocation() {
        return location;
    }
    
    /**
     * @param location is address for the port
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * @return namespace
     */
    public String getNameSpace() {
        return nameSpace;
    }

    /**
     * @param nameSpace is namespace 
     */
    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }

    /**
     * @return wsdl PortType
     */
    public String getWsdlPortType() {
        return wsdlPortType;
    }

    /**
     * @param wsdlPortType is wsdl PortType
     */
    public void setWsdlPortType(String wsdlPortType) {
        this.wsdlPortType = wsdlPortType;
    }

    /**
     * @return transport in the port
     */
    public String getTransport() {
        return transport;
    }

    /**
     * @param transport is transport in the port
     */
    public void setTransport(String transport) {
        this.transport = transport;
    }

    /**
     * @return tie class name
     */
    public String getTieClassName() {
        return tieClassName;
    }

    /**
     * @param tieClassName is tie class name
     */
    public void setTieClassName(String tieClassName) {
        this.tieClassName = tieClassName;
    }

    /**
     * @return EndpointClassName
     */
    public String getEndpointClassName() {
        return endpointClassName;
    }

    /**
     * @param endpointClassName is EndpointClassName
     */
    public void setEndpointClassName(String endpointClassName) {
        this.endpointClassName = endpointClassName;
    }

    /**
     * @return WSDLOperationInfo[]
     */
    public WSDLOperationInfo[] getOperationInfos() {
        // Returns the stored array itself, so changes to its elements show through this config.
        return getOpers();
    }

    /**
     * @param oi is WSDLOperationInfo[]
     * will set opers to opers of  method setOpers(oi)
     */
    public void setOperationInfos( WSDLOperationInfo[] oi ) {
        // The array is stored as given and the count is taken from it, which keeps the two fields
        // in step.
        setOpers(oi);
        setOpersNum( Array.getLength( oi ));
    }
        
    /**
     * @param me is method
     * @return OperationInfo
     */
    public OperationInfo findOperation( Method me ) {
        OperationInfo res = null;
        for( int i=0; i < getOpersNum(); i++ ) {
            if( opers[i].checkIsSame( me ) ) {
                res = opers[i];
                break;
            }
        }
        return res;
    }

    /**
     * Requires the operation infos to be set, since the array length is read directly. Each
     * operation's text is appended with no separator.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("WSPortConfig: \n");
        sb.append(" tieClassName: ");
        sb.append(tieClassName);
        sb.append(" endpointClassName: ");
        sb.append(endpointClassName);
        for( int i = 0; i < getOpers().length; i++ ) {
            OperationInfo oi = getOpers()[i];
            sb.append(oi.toString());
        }
        sb.append("\n\n");

        return sb.toString();
    }

    /**
     * @return endpointImplClassName
     */
    public String getEndpointImplClassName() {
        return endpointImplClassName;
    }

    /**
     * @param endpointImplClassName is EndpointImplClassName
     */
    public void setEndpointImplClassName(String endpointImplClassName) {
        this.endpointImplClassName = endpointImplClassName;
    }

    public String getStubClassName() {
        return stubClassName;
    }

    public void setStubClassName(String stubClassName) {
        this.stubClassName = stubClassName;
    }

    public TypeInfoRepository getRepository() {
        return repository;
    }
    
    public void setRepository(TypeInfoRepository repository) {
        this.repository = repository;
    }
    
    private WSDLOperationInfo[] getOpers() {
        return opers;
    }

    private void setOpers(WSDLOperationInfo[] opers) {
        this.opers = opers;
    }

    public int getOpersNum() {
        return opersNum;
    }

    private void setOpersNum(int opersNum) {
        this.opersNum = opersNum;
    }
}
