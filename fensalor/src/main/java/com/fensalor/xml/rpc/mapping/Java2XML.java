/*
 * Builds outgoing SOAP 1.1 messages for an RPC call. The request builder turns argument objects
 * into a method element, and the response builder turns either return values or a thrown exception
 * into a response element or a SOAP fault. Both builders create a message, declare the shared
 * namespace prefixes on the envelope and add one child to the body. They then pass the values and
 * their ElementInfo descriptions to encode, which pairs them by index and hands each value to the
 * encoding proxy. The style and use set through the setters decide what encode does; only rpc with
 * encoded writes any children.
 */
package com.fensalor.xml.rpc.mapping;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.EncodeProxy;
import com.fensalor.xml.rpc.server.BadArgumentException;
import com.fensalor.xml.rpc.server.ElementInfo;
import com.fensalor.xml.rpc.server.OperationInfo;
import com.fensalor.xml.rpc.server.ParameterInfo;
import com.fensalor.xml.rpc.server.ProcedureNotPresentException;
import com.fensalor.xml.rpc.server.WSDLOperationInfo;
import com.fensalor.xml.rpc.server.WSDLTypeInfo;
import com.fensalor.xml.rpc.server.WSPortConfig;
import com.fensalor.xml.rpc.utils.Debug;

import java.rmi.MarshalException;
import java.rmi.ServerException;
import java.util.ArrayList;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.Detail;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

/**
 * 用于将WEB SERVICE方法的调用参数和返回结果封装到SOAPMessage 中
 */
public class Java2XML
{
    /**
     * Shared by all instances; supplies the localized text for the JAXRPCException thrown from
     * encode when the value count and the type info count differ.
     */
    private static StringManager sm =
            StringManager.getManager("com.fensalor.xml.rpc.mapping");
    private WSPortConfig rc;
    private EncodeProxy proxy;//编码器-将Java对象编码为xml element
    /**
     * Private and never reassigned in this class, so both builders always take the 1.1 branch; the
     * other branch only calls Debug.assertion.
     */
    private String soapVer = MappingConstants.SOAP_VER_1_1;

    public Java2XML()
    {
        // Fetched once per instance and reused by every encode call.
        proxy = EncodeProxy.getInstance();
    }

    ////////////////////////////style/////////////////////////////////
    private String style = MappingConstants.STYLE_RPC;//目前只支持rpc

    /**
     * 目前只支持 rpc stype
     *
     * @param style the style
     */
    public void setOperationStyle(String style)
    {
        // Document is accepted here, but encode throws JAXRPCException for document with either
        // use, so only rpc produces a body. A null style throws NullPointerException at the equals
        // call.
        if (!style.equals(MappingConstants.STYLE_DOCUMENT) && !style.equals(MappingConstants.STYLE_RPC))
        {
            throw new IllegalArgumentException(
                    "style set should be the constant in MappingConstants");
        }
        this.style = style;
    }

    /**
     * Gets operation style.
     *
     * @return the operation style
     */
    public String getOperationStyle()
    {
        return style;
    }

    ///////////////////////////////use////////////////////////////////
    private String partUse = MappingConstants.USE_ENCODED;

    /**
     * Sets part use.
     *
     * @param use the use
     */
    public void setPartUse(String use)
    {
        // Literal is accepted here, but encode rejects rpc with literal, so only encoded lets
        // parameters be written. A null use throws NullPointerException.
        if (use.equals(MappingConstants.USE_ENCODED) || use.equals(MappingConstants.USE_LITERAL))
        {
            partUse = use;
        }
        else
        {
            throw new IllegalArgumentException(
                    "use set should be the constant in MappingConstants");
        }
    }

    /**
     * Gets part use.
     *
     * @return the part use
     */
    public String getPartUse()
    {
        return partUse;
    }

    ///////////////////////////////////////////////////////////////////
    /**
     * Init config.
     *
     * @param config the config
     */
    public void initConfig(WSPortConfig config)
    {
        rc = config;
    }

    /**
     * 将调用方法的参数对象放入SOAPMessage 对象当中
     *
     * @param oi     operation的信息:{@link WSDLOperationInfo}
     * @param params 要传的参数
     * @return SOAPMessage soap消息
     * @throws SOAPException if a SOAP error occurs
     */
    public SOAPMessage makePatametersToMessage(OperationInfo oi,
                                               Object[] params)
            throws SOAPException
    {
        // Both checks run before any message is created, so a bad call never yields a partly built
        // message.
        if (oi == null)
        {
            throw new IllegalArgumentException("parameter operationinfo is null");
        }
        if (params == null)
        {
            throw new IllegalArgumentException("paramter params is null");
        }

        SOAPMessage message = null;
        if (soapVer.equals(MappingConstants.SOAP_VER_1_1))
        {
            message = MessageFactory.newInstance().createMessage();
            SOAPEnvelope envelope = null;
            SOAPPart part = message.getSOAPPart();
            envelope = part.getEnvelope();
            makeNamespaceDeclaration_1_1(envelope);
            SOAPBody body = envelope.getBody();
            SOAPElement methodElement = null;
            // The cast requires a WSDLOperationInfo at runtime; any other OperationInfo fails with
            // ClassCastException. The soap action only changes the local name: an empty or missing
            // action and an absolute one containing "://" both use the operation name, while a
            // relative action with no "://" becomes the element name itself. All three cases use
            // the method prefix and the operation's namespace.
            String action = ((WSDLOperationInfo) oi).getSoapAction();
            if (action == null || "".equals(action))
            {
                methodElement = body.addChildElement(oi.getOperationName(),
                        MappingConstants.METHOD_PREFIX,//prefix
                        ((WSDLOperationInfo) oi).getNamespaceURI());
            }
            else if (action.indexOf("://") < 0) //如果是相对的URI
            {
                methodElement = body.addChildElement(action, MappingConstants.METHOD_PREFIX,//prefix
                        ((WSDLOperationInfo) oi).getNamespaceURI());
            }
            else
            {
                methodElement = body.addChildElement(oi.getOperationName(),
                        MappingConstants.METHOD_PREFIX,//prefix
                        ((WSDLOperationInfo) oi).getNamespaceURI());
            }
            // encode pairs values and metadata by position, so params must follow the order of
            // getParamInfos: params[0] is written with metas[0], params[1] with metas[1], and so
            // on.
            ParameterInfo[] metas = oi.getParamInfos();
            encode(methodElement, params, metas);
        }
        else
        //sv=SOAP_VER_1_2
        {
            Debug.assertion(false, "soap version other than 1.1 is " +
                    " not supported yet!");
        }
        return message;
    }

    /**
     * 将调用方法的返回对象封装到soap消息
     *
     * @param operationInfo eration的信息:{@link WSDLOperationInfo}
     * @param rets          调用方法的返回对象
     * @return SOAPMessage soap消息
     * @throws SOAPException soap异常
     */
    public SOAPMessage makeReturnsToMessage(OperationInfo operationInfo,
                                            Object[] rets) throws SOAPException
    {

        // operationInfo is checked only on the non-fault path below, so a fault reply can be built
        // with a null operationInfo; casting null succeeds.
        if (rets == null)
        {
            throw new IllegalArgumentException("parameter returns is null");
        }

        WSDLOperationInfo oi = (WSDLOperationInfo) operationInfo;

        SOAPMessage message = null;
        if (soapVer.equals(MappingConstants.SOAP_VER_1_1))
        {
            //创建SOAPMessage
            message = MessageFactory.newInstance().createMessage();
            SOAPEnvelope envelope = null;
            SOAPPart part = message.getSOAPPart();
            envelope = part.getEnvelope();
            //设置namespace declaration
            makeNamespaceDeclaration_1_1(envelope);
            //获取SOAPBody
            SOAPBody body = envelope.getBody();
            // rets[0] carries either the return value or a thrown exception. An empty rets array
            // skips the fault path and goes to encoding, where a non-Void return with no value
            // becomes a JAXRPCException.
            Object exception = null;
            if (rets.length > 0)
            {
                exception = rets[0];
            }

            if (exception != null && exception instanceof Throwable)
            {
                String faultCode = null;
                String faultString = null;
                SOAPFault faultElement = body.addFault();
                // The fault string holds only the exception's class name, such as
                // java.rmi.ServerException; the exception's message goes into the detail below.
                faultString = exception.getClass().getName();
                StringBuffer faultDetail = new StringBuffer();
                // The first matching type decides the fault code; any other Throwable gets the
                // user-defined Fensalor fault code. The "rpc" and "Fensalor" prefixes in these codes
                // are declared by makeNamespaceDeclaration_1_1.
                if (exception instanceof ServerException)
                {
                    faultCode = "SOAP-ENV:Server";
                    faultDetail.append("Server cannot handle the " +
                            "message because of some temporary " +
                            "condition.\n");
                }
                else if (exception instanceof MarshalException)
                {
                    faultCode = "SOAP-ENV:DataEncodingUnknown";
                    faultDetail.append("DataEncodingUnknown Parameters are encoded in a data encoding " +
                            "unknown to the server.\n");
                }
                else if (exception instanceof ProcedureNotPresentException)
                {
                    faultCode = "rpc:ProcedureNotPresent";
                    faultDetail.append("Server cannot find the " +
                            "specified\n");
                }
                else if (exception instanceof BadArgumentException)
                {
                    faultCode = "rpc:BadArguments";
                    faultDetail.append("Server cannot parse the parameters or when " +
                            "there is a mismatch between what the server " +
                            "expects and what the client has sent.\n");

                }
                else
                {
                    faultCode = MappingConstants.FensalorFAULT_CODE;
                }
                faultElement.setFaultCode(faultCode);
                faultElement.setFaultString(faultString);

                //设置detail
                Detail detail = faultElement.addDetail();
                Throwable except = (Throwable) exception;
                // The exception's class name and message follow the fixed explanation text, and
                // both go into the detail as a single text node; the stack trace stays here.
                faultDetail.append(except.toString());
                detail.addTextNode(faultDetail.toString());
            }
            else
            {
                // The check sits here rather than at the top so that fault replies do not need
                // operation info.
                if (oi == null)
                {
                    throw new IllegalArgumentException(
                            "paramter operationinfo is null");
                }
                //如果此方法有返回类型设置返回SOAP节点中
                SOAPElement returnElement = body.addChildElement(
                        oi.getOperationName() + "Response",
                        MappingConstants.METHOD_PREFIX,
                        oi.getNamespaceURI());

                //获取returnTypes
                ArrayList typeList = new ArrayList();
                // The expected value order is the return info first, then each holder parameter in
                // declared order. For parameters (int, IntHolder, StringHolder), the types are
                // [return, IntHolder param, StringHolder param], so rets must be [returnValue,
                // intHolderValue, stringHolderValue].
                ParameterInfo[] params = oi.getParamInfos();
                typeList.add(oi.getReturnInfo());
                for (int i = 0; i < params.length; i++)
                {
                    if (params[i].isHolder())
                    {
                        typeList.add(params[i]);
                    }
                }
                // The list always holds at least the return info, so the resulting array's length
                // equals the list size whatever the size of the seed array.
                ElementInfo[] returnTypes = (ElementInfo[]) typeList.
                        toArray(new ElementInfo[1]);
                // A Void return is skipped inside encode by its XML type name but still takes
                // index 0, so rets[0] is passed over for void methods and holder values start at
                // rets[1].
                encode(returnElement, rets, returnTypes);
            }
        }
        else
        //sv=SOAP_VER_1_2
        {
            Debug.assertion(false, "soap version other than 1.1 is not " +
                    "supported yet!");
        }
        return message;
    }

    /**
     * Writes one unprefixed child per ElementInfo, named by getName(), and pairs elements[i] with
     * params[i]. Only rpc with encoded writes anything; rpc with literal and document with either
     * use throw JAXRPCException.
     */
    private void encode(SOAPElement methodElement,
                        Object[] params, ElementInfo[] elements)
            throws SOAPException
    {

        if (style.equals(MappingConstants.STYLE_RPC))
        {
            if (partUse.equals(MappingConstants.USE_LITERAL))
            {
                throw new JAXRPCException("not support rpc-literal");
            }
            else if (partUse.equals(MappingConstants.USE_ENCODED))
            {
                int i = 0;
                for (i = 0; i < elements.length; i++)
                {
                    try
                    {
                        // An element typed "Void" gets no child. Its value slot is passed over
                        // rather than removed, so later indexes stay aligned.
                        if (((WSDLTypeInfo) (elements[i].getTypeInfo()))
                                .getXmlTypeName().equals("Void"))
                        {
                            continue;
                        }
                    }
                    catch (NullPointerException npe)
                    {
                        // A null type info and a null XML type name both end up here, reported as
                        // uninitialized type info for that element.
                        throw new JAXRPCException(elements[i] +
                                " typeinfo's java Type Name not init");
                    }

                    try
                    {
                        //RPC STYLE 参数NAME取自ElementInfo
                        SOAPElement encodedElement = methodElement.addChildElement(elements[i].getName());
                        // If there are too few values, reading params[i] past the end raises an
                        // index exception, which becomes JAXRPCException. For example, 3 elements
                        // with 2 values fail at i = 2. A trailing Void element is skipped before
                        // params[i] is read, so 2 elements whose last one is Void accept a single
                        // value.
                        proxy.encode(params[i], elements[i], encodedElement);
                    }
                    catch (IndexOutOfBoundsException ioobe)
                    {
                        throw new JAXRPCException(sm.get("rpc.mapping.toxml.badargument", "input objects less than typeinfo"));
                    }
                }
                // After the loop i equals elements.length, so this fires when params has more
                // entries than elements. For example, with 2 elements, 3 values throw.
                if (i < params.length)
                {
                    throw new JAXRPCException(sm.get("rpc.mapping.toxml.badargument", "typeinfo less then inuput objects"));
                }
                return;
            }
            else
            {
                Debug.assertion(false);
            }
        }
        // Reached for the document style, which setOperationStyle accepts; both uses throw here,
        // so no document body is ever written.
        if (style.equals(MappingConstants.STYLE_DOCUMENT))
        {
            if (partUse.equals(MappingConstants.USE_LITERAL))
            {
                throw new JAXRPCException("not implemented!");
            }
            else if (partUse.equals(MappingConstants.USE_ENCODED))
            {
                throw new JAXRPCException("not supported document-encoded!");
            }
            else
            {
                Debug.assertion(false);
            }
        }
        Debug.assertion(false);
    }

    //设置SOAPEnvelope的xmlns
    static void makeNamespaceDeclaration_1_1(SOAPEnvelope envelope)
            throws SOAPException
    {
        // These prefixes must match the fault codes written in makeReturnsToMessage ("rpc:",
        // "Fensalor:").
        envelope.addNamespaceDeclaration("rpc", MappingConstants.JAXRPC_RPC_URI);
        envelope.addNamespaceDeclaration("Fensalor", MappingConstants.FensalorNSURI);
        // The SOAP encoding prefix and URI both come from the NS_SOAP_ENC constant; the xsd and
        // xsi prefixes are fixed names.
        envelope.addNamespaceDeclaration(MappingConstants.NS_SOAP_ENC.getPrefix(), MappingConstants.NS_SOAP_ENC.getURI());
        envelope.addNamespaceDeclaration("xsd", MappingConstants.XSD_URI);
        envelope.addNamespaceDeclaration("xsi", MappingConstants.XSI_URI);
    }

}
