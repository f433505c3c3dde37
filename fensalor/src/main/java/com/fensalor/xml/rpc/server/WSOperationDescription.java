/*
 * Gives a view of a WSDLOperationInfo that tolerates null, paired with the WSOperation that sets
 * itself here. Each string getter reads the matching value from the info, or returns an empty
 * string when the info is null.
 */
package com.fensalor.xml.rpc.server;

public class WSOperationDescription
{
    private WSDLOperationInfo info;
    private WSOperation oper;

    public WSOperationDescription(WSDLOperationInfo operationInfo)
    {
	info=operationInfo;
    }

    /**
     * Returns the stored info as its OperationInfo type, or null if the description was built with
     * null.
     */
    public OperationInfo getOperationInfo()
    {
	return info;
    }

    public void setWSOperation(WSOperation op)
    {
	oper=op;
    }

    public WSOperation getWSOperation()
    {
	return oper;
    }

    public String getName()
    {
        if (info!=null)
            return info.getOperationName();
        else
            return "";
    }

    public String getAction()
    {
        if (info!=null )
            return info.getSoapAction();
        else
            return "";
    }

    public String getEncoding()
    {
        if (info!=null)
            return info.getEncodingStyle();
        else
            return "";
    }

    public String getUse()
    {
        if (info!=null)
            return info.getUse();
        else
            return "";
    }

    public String getNamespace()
    {
        if (info!=null)
            return info.getNamespaceURI();
        else
            return "";
    }

    public String getOperationStyle()
    {
        if (info!=null)
            return info.getOperationStyle();
        else
            return "";
    }
}
