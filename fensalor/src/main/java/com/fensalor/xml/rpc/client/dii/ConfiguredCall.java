/*
 * Specializes BaseCall for a port described by WSDL: the endpoint comes from the port's location,
 * and the operation details come from a WSDLOperationInfo that replaces opinfo outright. Because
 * isParameterAndReturnSpecRequired is false, invoke sends opinfo as configured instead of
 * rebuilding it from tempParas and call properties, and setReturnType does nothing.
 * setOperationName selects the operation from the port's list, and prepareSoapAction takes the
 * action from the selected operation.
 */
package com.fensalor.xml.rpc.client.dii;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.server.ParameterInfo;
import com.fensalor.xml.rpc.server.WSDLOperationInfo;
import com.fensalor.xml.rpc.server.WSPortConfig;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.MimeHeaders;

public class ConfiguredCall extends BaseCall {
    /**
     * Port configuration. Without it, setOperationName returns without changing anything, so the
     * operation can then only come from a constructor.
     */
    private WSPortConfig rc=null;
    private static StringManager sm =
	StringManager.getManager(ConfiguredCall.class);

    public ConfiguredCall(){
	super();
    }
    
    public ConfiguredCall (WSDLOperationInfo info){
	if(info!=null)
	    this.setOperationInfo(info);
    }
    
    public ConfiguredCall(WSPortConfig rtc){
	super();
	rc=rtc;
	if(rc != null)
	    this.setTargetEndpointAddress(rc.getLocation());
    }
    
    public ConfiguredCall(WSPortConfig rtc, WSDLOperationInfo info){
	super();
	rc=rtc;
	if(rc != null)
	    this.setTargetEndpointAddress(rc.getLocation());
        if(info!=null)
	    this.setOperationInfo(info);
    }
    
    /**
     * The soapaction.uri property written here is what setOperationName later reads to choose
     * among operations that share a name. Parameters are appended to tempParas without clearing it
     * first.
     */
    private void setOperationInfo(WSDLOperationInfo info){
        opinfo=info;
       
        this.setProperty("javax.xml.rpc.soap.http.soapaction.use",new Boolean(true));
        this.setProperty("javax.xml.rpc.soap.http.soapaction.uri",info.getSoapAction());
        this.setProperty("javax.xml.rpc.encodingstyle.namespace.uri", info.getEncodingStyle());
        this.setProperty("javax.xml.rpc.soap.operation.style",info.getOperationStyle());
	addParameters(info.getParamInfos());
    }
    
    private void addParameters(ParameterInfo[] pis){
	int len=Array.getLength(pis);
	for(int i=0;i<len;++i)
	    tempParas.add(pis[i]);
    }
    
    //Call Interface method
    public boolean isParameterAndReturnSpecRequired(QName operationName){
	return false;
    }
    
    /**
     * Operations are matched by local part only and grouped by SOAP action. With exactly one
     * action that operation is used; with several, the current soapaction.uri property picks one.
     * No match throws JAXRPCException and leaves opinfo unchanged.
     */
    public void setOperationName(QName operationName) {
	if(rc==null) return;
        String opname = operationName.getLocalPart();
	Map operationsByAction= new HashMap();
	WSDLOperationInfo[] opers=rc.getOperationInfos();
	WSDLOperationInfo res=null;
        int len = Array.getLength(opers);
        for(int i=0;i<len;++i){
	    String name=opers[i].getOperationName();
	    if(opname.equals(name)){
		String action=opers[i].getSoapAction();
		// Keying by action means two entries with the same name and action count once, and the
		// later one wins. Example: foo with action A, foo with action B and bar give two actions
		// for foo, and a soapaction.uri of B selects the second.
		operationsByAction.put(action,opers[i]);
		res=opers[i];
	    }
	}
	if(operationsByAction.size()==1)
	    this.setOperationInfo(res);
	else if(operationsByAction.size()==0){
	    throw new JAXRPCException(sm.get("client.operation.name_not_exist"));
	}
        else if(operationsByAction.size()>1){
	    // This property holds the action of the most recently selected operation, or whatever the
	    // caller set, so a prior selection steers the choice.
	    String act = (String)this.getProperty("javax.xml.rpc.soap.http.soapaction.uri");
	    res= (WSDLOperationInfo)operationsByAction.get(act);
	    if(res == null){
	       throw new JAXRPCException(sm.get("client.operations_have_same_name"));
	    }else
		this.setOperationInfo(res);
	}
    }
      
    public void setPortTypeName(QName portType) {
        super.setPortTypeName(portType);
    }
    
    /**
     * Unlike BaseCall's version, this ignores the soapaction.use and soapaction.uri properties and
     * leaves opinfo untouched. A non-empty action from the selected operation is always sent in
     * double quotes.
     */
    protected void prepareSoapAction(MimeHeaders headers){
	String action = opinfo.getSoapAction();
	
	if(action != null && !action.equals("")){
	    action = "\"" +action+"\"";
	    headers.setHeader(SOAPACTION_PROPERTY, action );
	}
    }
}
