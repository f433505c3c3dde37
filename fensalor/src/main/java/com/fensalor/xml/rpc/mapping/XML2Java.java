/*
 * Reads incoming SOAP messages back into Java values. Request bodies yield the argument array for
 * an operation, and response bodies yield either the return value followed by holder values or a
 * thrown exception decoded from a fault. Both readers take the first body child as the method or
 * response element. They check the operation's own style and use, decoding only rpc with encoded,
 * and then pass each child element with its ParameterInfo or ReturnInfo to the decoding proxy in
 * document order. Style and use come from the WSDLOperationInfo, not from instance settings.
 */
package com.fensalor.xml.rpc.mapping;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.DecodeProxy;
import com.fensalor.xml.rpc.server.BadArgumentException;
import com.fensalor.xml.rpc.server.OperationInfo;
import com.fensalor.xml.rpc.server.ParameterInfo;
import com.fensalor.xml.rpc.server.ReturnInfo;
import com.fensalor.xml.rpc.server.WSDLOperationInfo;
import com.fensalor.xml.rpc.server.WSDLTypeInfo;
import com.fensalor.xml.rpc.server.WSPortConfig;

import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * 用于将WEB SERVICE方法的调用参数和返回结果从SOAPMessage 抽取出来
 */
public class XML2Java
{

    private WSPortConfig config;

    /**
     * Fetched once at construction and used for every decode in both readers.
     */
    private DecodeProxy decodeProxy;

    public XML2Java()
    {
        decodeProxy = DecodeProxy.getInstance();
        config = null;
    }

    /**
     * Init config.
     *
     * @param config the config
     */
    public void initConfig(WSPortConfig config)
    {
        this.config = config;
    }

    private static StringManager sm =
            StringManager.getManager("com.fensalor.xml.rpc.mapping");

    /**
     * 从soap消息中获取远程调用方法的参数对象
     *
     * @param message       soap消息
     * @param operationInfo operation的信息:{@link WSDLOperationInfo}
     * @return 参数对象数组
     * @throws BadArgumentException     当SOAPmessage中的参数与operationinfo中不能匹配的时候抛出
     * @throws SOAPException            目前只支持soap1.1规范,此位置捕捉soap异常
     * @throws JAXRPCException          目前只支持RPC STYLE,use=encoded,不支持对rpc_literal,doc的处理
     * @throws IllegalArgumentException 当参数为null
     * @throws IllegalStateException    当soap消息的body有错误信息或无对应数据
     */
    public Object[] getParametersFromMessagebody(
            SOAPMessage message,
            OperationInfo operationInfo)
            throws
            BadArgumentException,
            SOAPException,
            JAXRPCException,
            IllegalArgumentException,
            IllegalStateException
    {

        if (message == null)
        {
            throw new IllegalArgumentException(sm.get(
                    "rpc.mapping.tojava.illegalargument",
                    "XML2Java.getParametersFromMessagebody()",
                    "message",
                    "null"));
        }
        if (operationInfo == null)
        {
            throw new IllegalArgumentException(sm.get(
                    "rpc.mapping.tojava.illegalargument",
                    "XML2Java.getParametersFromMessagebody()",
                    "opInfo",
                    "null"));
        }
        // A non-WSDL OperationInfo fails here with ClassCastException.
        WSDLOperationInfo opInfo = (WSDLOperationInfo) operationInfo;
        //获取envelope节点
        SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
        //获取body节点
        SOAPBody body = envelope.getBody();
        // A request carrying a fault is rejected before any child is read or decoded.
        if (body.hasFault())
        {
            throw new IllegalStateException(
                    sm.get("rpc.mapping.tojava.illegalstate",
                            "XML2Java.getParametersFromMessagebody()",
                            "body.hasFault()==true"));
        }

        Iterator it = body.getChildElements();
        // Only the first body child is used as the method element, and any later body children are
        // ignored. An empty body goes to the IllegalStateException at the end, which includes the
        // body's text value.
        if (it.hasNext())
        {
            SOAPElement methodElement = (SOAPElement) it.next();
            ParameterInfo[] paramInfos = opInfo.getParamInfos();
            LinkedList result = new LinkedList();

            // A null style or use falls through to the not-supported branches, whose message then
            // holds "style-null" or "use-null".
            if (opInfo.getOperationStyle() != null &&
                    opInfo.getOperationStyle().equals(MappingConstants.STYLE_RPC))
            {

                if (opInfo.getUse() != null &&
                        opInfo.getUse().equals(MappingConstants.USE_ENCODED))
                {

                    // index counts decoded children and also selects the ParameterInfo for the
                    // next child.
                    int index = 0;

                    Iterator params = methodElement.getChildElements();
                    //iterate the parameter element
                    while (params.hasNext())
                    {
                        // Children are matched to paramInfos by position, not by element name. A
                        // surplus child throws as soon as index reaches paramInfos.length, and
                        // with null paramInfos any child at all throws. With 2 infos and 3
                        // children, two children are decoded and the third throws
                        // BadArgumentException.
                        if (paramInfos != null && index + 1 <= paramInfos.length)
                        {
                            SOAPElement paramElement = (SOAPElement) params.next();
                            result.add(decodeProxy.decode(paramElement, paramInfos[index]));
                            index++;
                        }
                        else
                        {
                            throw new BadArgumentException(sm.get("rpc.mapping.tojava.badargument"));
                        }
                    }

                    // Too few parameters are rejected as well. For example, with 2 infos, 0 or 1
                    // child elements throw.
                    if (paramInfos != null && result.size() != paramInfos.length)
                    {
                        throw new BadArgumentException(sm.get("rpc.mapping.tojava.badargument"));
                    }

                    // With null paramInfos and no children, the count check above is skipped and
                    // an empty array is returned.
                    return result.toArray();
                }
                else if (opInfo.getUse() != null &&
                        opInfo.getUse().equals(MappingConstants.USE_LITERAL))
                {
                    throw new JAXRPCException(sm.get("rpc.mapping.tojava.notsupport", "use-literal"));
                }
                else
                {
                    throw new JAXRPCException(sm.get("rpc.mapping.tojava.notsupport", "use-" + opInfo.getUse()));
                }
            }
            else if (opInfo.getOperationStyle() != null &&
                    opInfo.getOperationStyle().equals(MappingConstants.STYLE_DOCUMENT))
            {
                throw new JAXRPCException(sm.get("rpc.mapping.tojava.notsupport", "style-document"));
            }
            else
            {
                throw new JAXRPCException(sm.get("rpc.mapping.tojava.notsupport", "style-" + opInfo.getOperationStyle()));
            }
        }
        else
        {
            throw new IllegalStateException(sm.get(
                    "rpc.mapping.tojava.illegalstate",
                    "XML2Java.getParametersFromMessagebody()",
                    body.getValue()));
        }
    }

    /**
     * 从soap消息中获取远程调用方法的返回对象
     *
     * @param message       soap消息
     * @param operationInfo operation的信息:{@link WSDLOperationInfo}
     * @return 返回对象数组
     * @throws Throwable                浏览message（有fault）后抛出的异常
     * @throws SOAPException            目前只支持soap1.1规范,此位置捕捉soap异常
     * @throws JAXRPCException          目前只支持RPC STYLE,use=encoded,不支持对rpc_literal,doc的处理
     * @throws IllegalArgumentException 当参数为null
     * @throws IllegalStateException    当soap消息的body无对应数据
     */
    public Object[] getReturnsFromMessagebody(
            SOAPMessage message,
            OperationInfo operationInfo)
            throws Throwable
    {

        if (message == null)
        {
            throw new IllegalArgumentException(sm.get(
                    "rpc.mapping.tojava.illegalargument",
                    "XML2Java.getReturnsFromMessagebody()",
                    "message",
                    "null"));
        }
        if (operationInfo == null)
        {
            throw new IllegalArgumentException(sm.get(
                    "rpc.mapping.tojava.illegalargument",
                    "XML2Java.getReturnsFromMessagebody()",
                    "opInfo",
                    "null"));
        }
        WSDLOperationInfo opInfo = (WSDLOperationInfo) operationInfo;
        //获取envelope节点
        SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
        //获取body节点
        SOAPBody body = envelope.getBody();
        // The first body child is used both as the response element and, when the body holds a
        // fault, as the element the exception is decoded from.
        Iterator it = body.getChildElements();
        if (it.hasNext())
        {
            SOAPElement returnMethod = (SOAPElement) it.next();
            ParameterInfo[] paramInfos = opInfo.getParamInfos();
            ReturnInfo returnInfo = opInfo.getReturnInfo();
            // Holder values follow the return value among the response children, in the holders'
            // declared order.
            ParameterInfo[] paramsTypesIsHolder = this.getHolderTypes(paramInfos);
            LinkedList result = new LinkedList();
            if (body.hasFault())
            {
                // The decoded object is cast to Throwable and thrown, so a fault reaches the
                // caller as an exception instead of a result array. The style and use checks are
                // not made in this case.
                Throwable except = (Throwable) decodeProxy.decode(returnMethod, MappingConstants.EXCEPTION_PREFIX);
                throw except;
            }
            else
            {
                if (opInfo.getOperationStyle() != null &&
                        opInfo.getOperationStyle().equals(MappingConstants.STYLE_RPC))
                {
                    if (opInfo.getUse() != null &&
                            opInfo.getUse().equals(MappingConstants.USE_ENCODED))
                    {
                        if (returnInfo != null)
                        {
                            // The return type's XML name decides whether the first child is read
                            // as the return value. A missing type info or name raises
                            // NullPointerException here.
                            String returnXMLType = ((WSDLTypeInfo) returnInfo.getTypeInfo()).getXmlTypeName();
                            Iterator returnElements = returnMethod.getChildElements();
                            //iterate return parameter element
                            SOAPElement returnElement = null;
                            //过滤void 返回类型
                            if (!returnXMLType.equals("Void"))
                            {
                                // If the response element has no children, returnElement stays
                                // null and is still passed to decode.
                                if (returnElements.hasNext())
                                {
                                    returnElement = (SOAPElement) returnElements.next();
                                }
                                result.add(decodeProxy.decode(returnElement, returnInfo));
                            }
                            else
                            {
                                // For a Void return no child is consumed: decode gets a null
                                // element and "Void", and its result still fills slot 0. Holder
                                // values therefore start at index 1 of the result but at the first
                                // child of the element.
                                result.add(decodeProxy.decode(returnElement, "Void"));
                            }

                            int index = 0;
                            while (returnElements.hasNext())
                            {
                                // Holder children are matched by position. With two holder params
                                // and children [ret, h1, h2], the result is [ret, h1, h2]; a
                                // fourth child throws JAXRPCException. Having fewer children than
                                // holders is not checked here.
                                if (index + 1 <= paramsTypesIsHolder.length)
                                {
                                    returnElement = (SOAPElement) returnElements.next();
                                    result.add(decodeProxy.decode(returnElement, paramsTypesIsHolder[index]));
                                    index++;
                                }
                                else
                                {
                                    throw new JAXRPCException(sm.get("rpc.mapping.tojava.badargument"));
                                }
                            }
                            return result.toArray();
                        }
                        else
                        {
                            // A null ReturnInfo is reported as an illegal argument even though
                            // operationInfo itself was non-null.
                            throw new IllegalArgumentException(sm.get(
                                    "rpc.mapping.tojava.illegalargument",
                                    "XML2Java.getReturnsFromMessagebody()",
                                    "returnTypeInfo",
                                    "null"));
                        }
                    }
                    else if (opInfo.getUse() != null &&
                            opInfo.getUse().equals(MappingConstants.USE_LITERAL))
                    {
                        throw new JAXRPCException(sm.get("rpc.mapping.tojava.notsupport", "use-literal"));
                    }
                    else
                    {
                        throw new JAXRPCException(sm.get("rpc.mapping.tojava.notsupport", "use-" + opInfo.getUse()));
                    }

                }
                else if (opInfo.getOperationStyle() != null &&
                        opInfo.getOperationStyle().equals(MappingConstants.STYLE_DOCUMENT))
                {
                    throw new JAXRPCException(sm.get("rpc.mapping.tojava.notsupport",
                            "style-document"));
                }
                else
                {
                    throw new JAXRPCException(sm.get("rpc.mapping.tojava.notsupport",
                            "style-" + opInfo.getOperationStyle()));
                }
            }
        }
        else
        {
            throw new IllegalStateException(sm.get(
                    "rpc.mapping.tojava.illegalstate",
                    "XML2Java.getReturnsFromMessagebody()",
                    body.getValue()));
        }
    }

    /**
     * Returns an empty array for null input so callers can use its length directly; otherwise it
     * returns the holder parameters in their original order.
     */
    private ParameterInfo[] getHolderTypes(ParameterInfo[] paramInfos)
    {
        if (paramInfos == null)
        {
            return new ParameterInfo[0];
        }
        LinkedList holders = new LinkedList();
        for (int i = 0; i < paramInfos.length; i++)
        {
            if (paramInfos[i].isHolder())
            {
                holders.add(paramInfos[i]);
            }
        }
        return (ParameterInfo[]) holders.toArray(new ParameterInfo[0]);
    }
}
