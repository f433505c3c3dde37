/*
 * Reads a WSDL document once at construction into a WebServiceConfig and hands out dynamic proxies
 * for its ports. getPort finds the port configuration by name, then checkValid matches it against
 * the endpoint interface. On the first match it copies reflected Java types into the port's type
 * repository and switches xsd:dateTime mappings to java.util.Date where the interface uses Date.
 * The proxy forwards every call to a proxyInvocationHandler built on that port configuration. The
 * createCall methods return BaseCall objects that carry only the names given and do not use the
 * WSDL configuration.
 */
package com.fensalor.xml.rpc.client.proxy;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.client.BaseService;
import com.fensalor.xml.rpc.client.dii.BaseCall;
import com.fensalor.xml.rpc.server.ParameterInfo;
import com.fensalor.xml.rpc.server.ReturnInfo;
import com.fensalor.xml.rpc.server.TypeInfo;
import com.fensalor.xml.rpc.server.TypeInfoRepository;
import com.fensalor.xml.rpc.server.WSDLOperationInfo;
import com.fensalor.xml.rpc.server.WSDLTypeInfo;
import com.fensalor.xml.rpc.server.WSPortConfig;
import com.fensalor.xml.rpc.server.WebServiceConfig;
import com.fensalor.xml.rpc.tools.wsgen.TypeBuilder;
import com.fensalor.xml.rpc.tools.wsgen.WSDLNamingConvention;
import com.fensalor.xml.wsdl.WSConfigReader;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.HandlerRegistry;

/**
 * Service implementation configured from a WSDL document; ports are served by dynamic proxies.
 */
public class ConfiguredService extends BaseService {
    private URL WSDLLocation;
    /**
     * Replaced on every getPort call, so it holds only the port most recently looked up.
     */
    private WSPortConfig rc = null;
    private WebServiceConfig wsConfig = null;

    /**
     * The message manager is keyed by this class.
     */
    private static StringManager sm = StringManager.getManager(ConfiguredService.class);

    /**
     * The construction method to build a ConfiguredService object
     *
     * @param WSDLLocation the URL of the WSDL document
     * @param sname        the service name in WSDL document
     * @throws Exception if the WSDL document cannot be read
     */

    public ConfiguredService(URL WSDLLocation, QName sname) throws Exception {
        this.WSDLLocation = WSDLLocation;
        serviceName = sname;
        WSConfigReader wsdlConfigReader = new WSConfigReader();
        // The URL is passed in its string form; if reading fails the exception propagates and no
        // service is built.
        wsConfig = wsdlConfigReader.readWSDL(WSDLLocation.toString());

    }

    public Remote getPort(QName portName,
                          java.lang.Class serviceEndpointInterface)
            throws ServiceException {
        if (portName == null || serviceEndpointInterface == null)
            throw new ServiceException(sm.get("err.configured.getport.interface"));
        // Only the local part of the QName is used, with a "_Port" suffix as fallback: a port
        // named "Quote" is tried as "Quote", then "Quote_Port".
        rc = wsConfig.getPort(portName.getLocalPart());
        if (rc == null)
            rc = wsConfig.getPort(portName.getLocalPart() + "_Port");
        if (rc == null)
            throw new ServiceException(sm.get("err.configured.getport.find"));
        // Besides matching names, checkValid fills the type repository and rewrites dateTime
        // mappings, so it must run before the handler reads the configuration.
        if (!checkValid(rc, serviceEndpointInterface))
            throw new ServiceException(sm.get("err.configured.getport.check"));
        InvocationHandler handler = new proxyInvocationHandler(rc, serviceEndpointInterface);
        // Listing Stub among the interfaces lets callers cast the proxy to Stub and set endpoint
        // or credential properties that the handler applies to each call.
        return (Remote) Proxy.newProxyInstance(serviceEndpointInterface.getClassLoader(),
                new Class[]{serviceEndpointInterface, Stub.class, Remote.class},
                handler);
    }

    public Remote getPort(java.lang.Class serviceEndpointInterface)
            throws ServiceException {
        if (serviceEndpointInterface == null)
            throw new ServiceException(sm.get("err.configured.getport.interface"));

        // The port name comes from the interface's simple name: com.acme.StockQuote gives
        // "StockQuote", which getPort then tries as "StockQuote" and "StockQuote_Port".
        String pname = tail(serviceEndpointInterface.getName());
        return getPort(new QName(pname), serviceEndpointInterface);
    }

    public Call[] getCalls(QName portName)
            throws ServiceException {
        return new Call[1];
    }

    public Call createCall(QName portName)
            throws ServiceException {
        // Only the port type name is set; the WSDL configuration read by the constructor is not
        // attached.
        Call bcall = new BaseCall();
        bcall.setPortTypeName(portName);
        return bcall;
    }

    public javax.xml.rpc.Call createCall(QName portName,
                                         QName operationName)
            throws ServiceException {
        Call bcall = new BaseCall();
        bcall.setPortTypeName(portName);
        bcall.setOperationName(operationName);
        return bcall;
    }

    public Call createCall(QName portName,
                           String operationName)
            throws ServiceException {
        Call bcall = new BaseCall();
        bcall.setPortTypeName(portName);
        // The string becomes a QName with no namespace.
        bcall.setOperationName(new QName(operationName));
        return bcall;
    }

    public Call createCall() throws ServiceException {
        return new BaseCall();
    }

    public QName getServiceName() {
        return serviceName;
    }

    public Iterator getPorts() throws ServiceException {
        return null;
    }

    public URL getWSDLDocumentLocation() {
        return WSDLLocation;
    }

    public TypeMappingRegistry getTypeMappingRegistry() {
        return null;
    }

    public HandlerRegistry getHandlerRegistry() {
        return null;
    }

    private boolean checkValid(WSPortConfig rc, Class serviceEndpointInterface) {
        String interfaceName = serviceEndpointInterface.getName();
        String shortName = tail(interfaceName);
        // The port found must also be named after the interface, plainly or with "_Port": asking
        // for port "A" with interface B fails here even when "A" exists.
        if (!shortName.equals(rc.getPortName()))
            if (!(shortName + "_Port").equals(rc.getPortName()))
                return false;
        TypeInfoRepository tir = rc.getRepository();
        // Class objects are filled in only once per repository; configClassObjectsInRepository
        // marks it configured when done. A port whose WSDL has no complex type has no repository.
        if (tir != null && !tir.hasClassObjectInTypeinfo()) configClassObjectsInRepository(tir, serviceEndpointInterface);
        checkDateAndCalendar(rc, serviceEndpointInterface);
        return true;
    }

    private String tail(String cname) {
        // With no dot, lastIndexOf gives -1 and substring(0) returns the whole name.
        int i = cname.lastIndexOf('.');
        return cname.substring(i + 1);
    }

    private void configClassObjectsInRepository(TypeInfoRepository tir, Class serviceEndpointInterface) {
        // A separate repository is built by reflecting over the interface; its WSDLTypeInfo values
        // carry the Java type information copied into the WSDL repository below.
        TypeInfoRepository rep = new TypeInfoRepository();
        TypeBuilder.buildOperationInfo(serviceEndpointInterface, serviceName.getLocalPart(), rep);
        Iterator it = rep.getAllValues();
        while (it.hasNext()) {
            WSDLTypeInfo typeclass = (WSDLTypeInfo) it.next();
            String fullName = typeclass.getJavaTypeName();
            String shortName = tail(fullName);
            // Within each namespace, in list order, the XML type name generated from the class is
            // tried before the Java simple name; the first hit ends the search.
            fullName = WSDLNamingConvention.genXMLTypeName(typeclass.getTypeclass());
            TypeInfo info = null;
            List spaces = tir.getNameSpaceList();
            Iterator sit = spaces.iterator();
            QName qname = null;
            while (sit.hasNext()) {
                String namespace = (String) sit.next();
                qname = new QName(namespace, fullName);
                info = tir.get(qname);
                if (info != null) break;
                qname = new QName(namespace, shortName);
                info = tir.get(qname);
                if (info != null) break;
            }
            // A reflected type with no counterpart in any namespace is skipped without error.
            if (info != null)
                info.setValue(typeclass);
        }
        // The flag is set even when some types were unmatched, so checkValid does not repeat this
        // for the same repository.
        tir.classObjectConfigured(true);
    }



    /**
     * For each operation, a dateTime parameter or return value is remapped to java.util.Date when
     * an interface method of that name uses Date there; Calendar leaves the mapping unchanged.
     */
    private void checkDateAndCalendar(WSPortConfig rc, Class serviceEndpointInterface) {
        WSDLOperationInfo[] xmlOpers = rc.getOperationInfos();
        for (int i = 0; i < xmlOpers.length; i++) {
            String opName = xmlOpers[i].getOperationName();
            ParameterInfo[] pis = xmlOpers[i].getParamInfos();
            for (int j = 0; j < pis.length; j++) {
                WSDLTypeInfo ti = (WSDLTypeInfo) pis[j].getTypeInfo();
                // Parameter j of the WSDL operation is compared with parameter j of each Java
                // method of the same name, so the two must list parameters in the same order.
                if (ti.getXmlTypeName().equals("xsd:dateTime")) {
                    Method[] ms = findMethods(serviceEndpointInterface, opName);
                    for (int k = 0; k < ms.length; k++) {
                        Class[] pts = ms[k].getParameterTypes();
                        // Overloads with too few parameters, or with a type other than Calendar or
                        // Date at position j, are passed over; the first overload that has
                        // Calendar or Date at j decides.
                        if (pts.length >= j + 1) {
                            if (pts[j].getName().equals("java.util.Calendar")) break;
                            if (pts[j].getName().equals("java.util.Date")) {
                                ti.setJavaTypeName("java.util.Date");
                                break;
                            }
                        }
                    }
                }
            }
            ReturnInfo ris = xmlOpers[i].getReturnInfo();
            WSDLTypeInfo ti = (WSDLTypeInfo) ris.getTypeInfo();
            // The return value gets the same check; an overload whose return type is neither
            // Calendar nor Date is passed over.
            if (ti.getXmlTypeName().equals("xsd:dateTime")) {
                Method[] ms = findMethods(serviceEndpointInterface, opName);
                for (int k = 0; k < ms.length; k++) {
                    Class returnType = ms[k].getReturnType();
                    if (returnType.getName().equals("java.util.Calendar")) break;
                    if (returnType.getName().equals("java.util.Date")) {
                        ti.setJavaTypeName("java.util.Date");
                        break;
                    }
                }
            }
        }
    }

    private Method[] findMethods(Class serviceEndpointInterface, String name) {
        ArrayList ms = new ArrayList();
        // getMethods includes inherited public methods, so overloads from superinterfaces are
        // found too; an empty array results when none match.
        Method[] methods = serviceEndpointInterface.getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name))
                ms.add(methods[i]);
        }
        Method[] res = new Method[ms.size()];
        ms.toArray(res);
        return res;
    }
}
