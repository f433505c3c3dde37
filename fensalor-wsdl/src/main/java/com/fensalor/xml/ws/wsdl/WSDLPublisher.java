/*
 * Streams a WSDL or schema document from the model's closure to the HTTP response as StAX events,
 * rewriting address and reference attributes so they point back at this server. The query string
 * picks the document: "wsdl" in any case selects the primary WSDL, and any other value is passed
 * to the closure as a document key. The root element decides whether the stream is treated as WSDL
 * or as schema. An ElementStack of open element names then fixes the exact nesting at which an
 * attribute may be rewritten. Changed values are written into the existing attribute objects by
 * reflection through setAttributeValue, using fields found once in the static initializer.
 */
package com.fensalor.xml.ws.wsdl;

import com.fensalor.util.Utils;
import com.fensalor.xml.ws.binding.BindingImpl;
import com.fensalor.xml.ws.connection.SOAPConnection;
import com.fensalor.xml.ws.deploy.runtime.WebServiceModule;
import com.fensalor.xml.ws.exception.JAXWSException;
import com.fensalor.xml.ws.invocation.MessageInvokeContext;
import com.fensalor.xml.ws.model.ServiceID;
import com.fensalor.xml.ws.model.WebServiceModel;
import com.fensalor.xml.ws.model.WsdlClosure;
import com.fensalor.xml.ws.util.WSDLConstants;
import com.fensalor.xml.ws.util.XMLStreamUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;
import javax.xml.ws.WebServiceException;

public class WSDLPublisher {

    private HttpServletResponse response;

    private HttpServletRequest request;

    private static final String WSDL_CONTENT_TYPE = "text/xml;charset=UTF-8";

    private WsdlClosure wsdlClosure;

    /**
     * Each path lists the ancestors of an element, from the root down to its parent, and must
     * match the element stack exactly; for example, WSDL_SCHEMA matches an xsd:import inside
     * definitions/types/schema.
     */
    private static final QName[] WSDL_DEFINITIONS = { WSDLConstants.QNAME_DEFINITIONS };

    private static final QName[] WSDL_SCHEMA = { WSDLConstants.QNAME_DEFINITIONS, WSDLConstants.QNAME_TYPES,
        WSDLConstants.QNAME_SCHEMA };

    private static final QName[] SCHEMA = { WSDLConstants.QNAME_SCHEMA };

    private static final QName[] WSDL_PORT = { WSDLConstants.QNAME_DEFINITIONS, WSDLConstants.QNAME_SERVICE,
        WSDLConstants.QNAME_PORT };

    /**
     * Keeps the servlet request and response of this one exchange; every URL the publisher writes
     * is built from this request.
     */
    public WSDLPublisher(MessageInvokeContext invokeContext) {
        SOAPConnection conn = invokeContext.getConnection();
        this.request = conn.getServletRequest();
        this.response = conn.getServletResponse();
    }

    /**
     * Copies each event from reader to writer in order, changing attributes on start elements
     * before they are written; any exception from reading, writing or rewriting is rethrown as
     * WebServiceException.
     */
    public void publishWSDL(WebServiceModel model, WebServiceModule wsModule) {
        check(model);
        String queryString = request.getQueryString();
        // Stored in a field because replaceValue reads it, so it must be assigned before the event
        // loop starts.
        this.wsdlClosure = model.getWsdlClosure();
        URL url;
        if (queryString.equalsIgnoreCase("wsdl")) {
            url = wsdlClosure.getPrimaryWsdl();
        } else {
            url = wsdlClosure.getDoc(queryString);
        }
        try {
            boolean isWsdl = false;
            boolean isSchema = false;
            String wsdlTargetNS = null;
            String serviceLocalName = null;
            String portLocalName = null;
            ElementStack elementStack = new ElementStack();

            // Set before the output stream is obtained and written to, since headers cannot change
            // once the response is committed; the writer is also created for UTF-8, so the header
            // and the bytes agree.
            response.setContentType(WSDL_CONTENT_TYPE);
            XMLEventWriter writer = XMLStreamUtils.createFensalorXMLEventWriter(response.getOutputStream(), "UTF-8");

            XMLEventReader reader = XMLStreamUtils.createXMLEventReader(url);
            try {
                while (reader.hasNext()) {
                    XMLEvent e = reader.nextEvent();
                    if (e.isStartElement()) {
                        StartElement se = (StartElement) e;
                        QName qname = se.getName();
                        // 尚未确定文档类型时, 根据根元素判断是WSDL还是Schema
                        if (!isWsdl && !isSchema) {
                            if (WSDLConstants.QNAME_DEFINITIONS.equals(qname)) {
                                isWsdl = true;
                                Attribute attr = se.getAttributeByName(new QName("targetNamespace"));
                                // The target namespace stays null if the attribute is absent, and
                                // it is later combined with the service and port names to find the
                                // endpoint.
                                wsdlTargetNS = attr == null ? null : attr.getValue();
                            } else if (WSDLConstants.QNAME_SCHEMA.equals(qname)) {
                                isSchema = true;
                            }
                        }

                        // Stays null unless the element is a reference element at a known
                        // position, in which case replaceValue is skipped.
                        QName[] path = null;
                        String attrName = null;
                        if (isWsdl) {
                            // Only the most recently seen service and port names are kept, so an
                            // address is matched with the service and port that precede it in
                            // document order.
                            if (WSDLConstants.QNAME_SERVICE.equals(qname)) {
                                Attribute attr = se.getAttributeByName(new QName("name"));
                                if (attr != null) {
                                    serviceLocalName = attr.getValue();
                                }
                            } else if (WSDLConstants.QNAME_PORT.equals(qname)) {
                                Attribute attr = se.getAttributeByName(new QName("name"));
                                if (attr != null) {
                                    portLocalName = attr.getValue();
                                }
                            } else if (WSDLConstants.QNAME_SOAP_ADDRESS.equals(qname)
                                    || WSDLConstants.QNAME_SOAP12_ADDRESS.equals(qname)) {
                                // The address is rewritten only when it is a direct child of a
                                // port, which is itself directly inside definitions/service.
                                if (elementStack.isPath(WSDL_PORT)) {
                                    Attribute attr = se.getAttributeByName(new QName("location"));
                                    if (attr != null) {
                                        // A null request path means the module has no mapping for
                                        // this service and port, and the original location is
                                        // written unchanged.
                                        String requestPath = wsModule.getRequestPathByServiceID(new ServiceID(wsdlTargetNS, serviceLocalName,
                                                portLocalName));
                                        if (requestPath != null) {
                                            // Example: "services\Hello" becomes "services/Hello"
                                            // and then "/services/Hello".
                                            requestPath = requestPath.replace("\\", "/");
                                            if (!requestPath.startsWith("/")) {
                                                requestPath = "/" + requestPath;
                                            }
                                            // 获取完整请求URL 减去URI 即为不带context-path的请求根路径
                                            String requestURL = Utils.urlDecode(request.getRequestURL().toString());
                                            int pos = requestURL.indexOf(Utils.urlDecode(request.getRequestURI()));
                                            String endpointLocation = requestURL.substring(0, pos) + request.getContextPath()
                                                    + requestPath;
                                            setAttributeValue(attr, endpointLocation);
                                        }
                                    }
                                }
                            } else if (WSDLConstants.QNAME_IMPORT.equals(qname)) {
                                // A wsdl:import is followed only when it is a direct child of the
                                // root definitions element.
                                path = WSDL_DEFINITIONS;
                                attrName = "location";
                            } else if (WSDLConstants.QNAME_SCHEMA_IMPORT.equals(qname)
                                    || WSDLConstants.QNAME_SCHEMA_INCLUDE.equals(qname)
                                    || WSDLConstants.QNAME_SCHEMA_REDEFINE.equals(qname)) {
                                path = WSDL_SCHEMA;
                                attrName = "schemaLocation";
                            }
                        } else if (isSchema && (WSDLConstants.QNAME_SCHEMA_IMPORT.equals(qname)
                                || WSDLConstants.QNAME_SCHEMA_INCLUDE.equals(qname)
                                || WSDLConstants.QNAME_SCHEMA_REDEFINE.equals(qname))) {
                            path = SCHEMA;
                            attrName = "schemaLocation";
                        }

                        // The stack holds only ancestors here, because the current element is
                        // pushed after this check.
                        if (path != null && elementStack.isPath(path)) {
                            replaceValue(elementStack, se, url, path, attrName);
                        }
                        elementStack.push(qname);
                    } else if (e.isEndElement()) {
                        // Each end element removes the name its start element pushed, so the stack
                        // depth follows the nesting of the document.
                        elementStack.pop();
                    }
                    // Every event is written in its original order; a rewritten attribute was
                    // changed inside this same event object.
                    writer.add(e);
                }
            } finally {
                writer.close();
                reader.close();
            }
        } catch (Exception e) {
            throw new WebServiceException(e);
        }
    }

    /**
     * Resolves a relative location against the current document's URL and asks the closure for
     * that document's symbol; when a symbol is found, the attribute becomes the request URL plus
     * "?" plus the symbol, and otherwise it is left unchanged.
     */
    private void replaceValue(ElementStack elementStack, StartElement se, URL baseUrl, QName[] path, String attrName)
            throws MalformedURLException {
        Attribute attr = se.getAttributeByName(new QName(attrName));
        if (attr != null) {
            String location = attr.getValue();
            // 如果是绝对地址,则直接返回
            if (!location.startsWith("http:")) {
                // Example: base "file:/x/a.wsdl" with location "b.xsd" resolves to
                // "file:/x/b.xsd".
                URL newUrl = new URL(baseUrl, location);
                String symbol = wsdlClosure.getSymbol(newUrl);
                if (symbol != null) {
                    try {
                        // getRequestURL omits the query string, so the new link carries only the
                        // symbol, which publishWSDL later passes to getDoc.
                        setAttributeValue(attr, new StringBuffer(Utils.urlDecode(request.getRequestURL().toString())).append("?").append(symbol).toString());
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    /**
     * Accepts only the three binding IDs listed (SOAP 1.1 over HTTP, the same with MTOM, and SOAP
     * 1.2 over HTTP); any other ID throws JAXWSException.
     */
    public static void check(WebServiceModel model) {
        BindingImpl bindingImpl = (BindingImpl) model.getBinding();
        String bindingId = bindingImpl.getBindingID();

        if (!bindingId.equals("http://schemas.xmlsoap.org/wsdl/soap/http")
                && !bindingId.equals("http://schemas.xmlsoap.org/wsdl/soap/http?mtom=true")
                && !bindingId.equals("http://www.w3.org/2003/05/soap/bindings/HTTP/")) {
            throw new JAXWSException("Unsupported bindingId : " + bindingId);
        }
    }

    /**
     * Holds the names of the currently open elements, with the root at index 0.
     */
    private static class ElementStack {
        private Stack<QName> stack = new Stack<QName>();

        public QName push(QName qname) {
            return stack.push(qname);
        }

        public QName pop() {
            return stack.pop();
        }

        /**
         * True only when the depth equals the path length and every level matches; for example,
         * [definitions, types, schema, element] does not match WSDL_SCHEMA.
         */
        public boolean isPath(QName... path) {
            if (path.length != stack.size()) {
                return false;
            }
            for (int i = 0; i < path.length; i++) {
                if (!path[i].equals(stack.get(i))) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Counts down from the top, where 0 is the innermost element and 1 its parent; asking
         * deeper than the stack throws EmptyStackException.
         */
        public QName peek(int lower) {
            int len = stack.size();
            if (len - 1 - lower < 0) {
                throw new EmptyStackException();
            }
            return stack.elementAt(len - 1 - lower);
        }

        public QName peek() {
            return stack.peek();
        }
    }

    /**
     * Maps a concrete Attribute class to its private value field; it is filled only by the static
     * initializer.
     */
    private static Map<Class<? extends Attribute>, Field> reflectionMap = new HashMap<Class<? extends Attribute>, Field>();

    static {
        // Each class is tried separately through the thread context class loader; if the class or
        // its field is missing, that attribute type falls back to setValue.
        try {
            Class<? extends Attribute> clazz = (Class<? extends Attribute>) Thread.currentThread().getContextClassLoader()
                    .loadClass("com.fensalor.xml.stream.event.AttributeImpl");
            Field fensalorValueField = clazz.getDeclaredField("value");
            fensalorValueField.setAccessible(true);
            reflectionMap.put(clazz, fensalorValueField);
        } catch (Exception e) {
            // ignore
        }

        try {
            Class<? extends Attribute> clazz = (Class<? extends Attribute>) Thread.currentThread().getContextClassLoader()
                    .loadClass("com.sun.xml.internal.stream.events.AttributeImpl");
            Field sunValueField = clazz.getDeclaredField("value");
            sunValueField.setAccessible(true);
            reflectionMap.put(clazz, sunValueField);
        } catch (Exception e) {
            // ignore
        }
    }

    // 通过反射修改属性值, 先尝试直接写字段, 失败时调用setValue方法
    public static void setAttributeValue(Attribute attribute, String value) throws Exception {
        Class<?> clazz = attribute.getClass();
        // The lookup uses the exact runtime class, so a subclass of a registered implementation
        // has no entry.
        Field valueField = reflectionMap.get(clazz);
        boolean succeed = (valueField != null);
        if (succeed) {
            try {
                valueField.set(attribute, value);
            } catch (Exception e) {
                succeed = false;
            }
        }

        if (!succeed) {
            // getDeclaredMethod searches only the class itself and not its superclasses; if no
            // such method exists, NoSuchMethodException reaches the caller.
            Method method = clazz.getDeclaredMethod("setValue", String.class);
            method.setAccessible(true);
            method.invoke(attribute, value);
        }
    }
}
