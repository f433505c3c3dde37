/*
 * Turns a deployment configuration into a WebServiceConfig, taking the service-wide names from the
 * service name and turning each endpoint into one port. For each endpoint, the interface and
 * implementation classes are loaded from the given classpath and passed to CheckEndpoint.
 * TypeBuilder then reflects them into operations and a per-port type repository. Stub and tie
 * names come from NamingConvention, and the address is built from the host, base context and URL
 * pattern. A class that cannot be loaded ends the whole build with a WSGenException.
 */
package com.fensalor.xml.rpc.tools.wsgen;

import com.fensalor.util.JarClassLoader;
import com.fensalor.xml.rpc.server.TypeInfoRepository;
import com.fensalor.xml.rpc.server.WSDLOperationInfo;
import com.fensalor.xml.rpc.server.WSPortConfig;
import com.fensalor.xml.rpc.server.WebServiceConfig;
import com.fensalor.xml.rpc.tools.wsdeploy.config.DeployConfig;
import com.fensalor.xml.rpc.tools.wsdeploy.config.EndpointConfig;
import com.fensalor.xml.rpc.tools.wsdeploy.config.EndpointMappingConfig;
import com.fensalor.xml.soap.Namespace;

import java.io.File;
import java.util.Vector;

public class WebServiceConfigBuilder {

    public static WebServiceConfig build(DeployConfig dc, File classpath)
                                                        throws WSGenException {
        
        WebServiceConfig wsconf = new WebServiceConfig();
        
        String serviceName = dc.getServiceName();
        wsconf.setName(serviceName);
        String baseContext = dc.getBaseContext();
        wsconf.setBaseContext(dc.getBaseContext());
        // For example, service "Calc" gives "Calc.wsdl", and the namespace URI ends with the
        // service name.
        String wsdlFileName = WSDLNamingConvention.genWSDLFileName(serviceName);
        wsconf.setWsdlFileName(wsdlFileName);
        String namespaceURI = WSDLNamingConvention.genNamespaceURI(serviceName);
        wsconf.setNameSpaceURI(namespaceURI);

        EndpointConfig[] endpointConfigs = dc.getEndpointConfigs();
        for (int i = 0; i < endpointConfigs.length; i++) {
            EndpointConfig endpointConfig = endpointConfigs[i];

            // first endpoint to gen stubFactoryClassName and stubFactoryImplName
            if (i == 0) {

                String packageName = "";

                String interfaceName = endpointConfig.getEndpointClassName();
                int pos = interfaceName.lastIndexOf('.');
                if (pos != -1) {
                    packageName = interfaceName.substring(0, pos);
                }
                
                // For example, a first endpoint "a.b.Calc" and service "calc" give
                // "a.b.Calc_Service" and "a.b.Calc_Service_Impl". An endpoint in the default
                // package gets the bare names with no leading dot.
                String stubFactoryClassName = (packageName.length() == 0 ? "" :
                    packageName + ".") + NamingConvention.genStubFactoryName(serviceName);

                String stubFactoryImplName = (packageName.length() == 0 ? "" :
                    packageName + ".") + NamingConvention.genStubFactoryImplName(serviceName);
                
                wsconf.setStubFactoryClassName(stubFactoryClassName);
                wsconf.setStubFactoryImplName(stubFactoryImplName);
            }

            String hostname = dc.getHostname();
            WSPortConfig portConf = buildPortConfig(endpointConfig, classpath, hostname, serviceName, baseContext);
            wsconf.addPort(portConf);
        }

        return wsconf;
    }

    private static WSPortConfig buildPortConfig(EndpointConfig endpointConfig,
                                                File classpath,
                                                String hostname,
                                                String serviceName,
                                                String baseContext) throws WSGenException {        
        // Each port builds a new JarClassLoader over the classpath file, with this class's loader
        // as its parent.
        ClassLoader parentLoader = WebServiceConfigBuilder.class.getClassLoader();
        JarClassLoader loader = new JarClassLoader(parentLoader);
        loader.addFile(classpath);
        String interfaceName = endpointConfig.getEndpointClassName();
        Class endpointClazz = loadClass(interfaceName, loader);
        String implName = endpointConfig.getEndpointImplClassName();
        Class endpointImplClazz = loadClass(implName, loader);
        // Checking runs before any naming or reflection, so if it throws, no port is built and the
        // whole build stops.
        check(endpointClazz, endpointImplClazz);

        NamingConvention naming = new NamingConvention(interfaceName);

        WSPortConfig portConf = new WSPortConfig();
        String portName = WSDLNamingConvention.genPortName(interfaceName);
        portConf.setPortName(portName);
        portConf.setTieClassName(naming.genTieName());
        portConf.setStubClassName(naming.genStubName());
        portConf.setEndpointClassName(interfaceName);
        portConf.setEndpointImplClassName(implName);

        Namespace namespace =
                WSDLNamingConvention.genTypeNamespace(portName, interfaceName);
        // Only the URI is kept here; TypeBuilder derives the same namespace again from the
        // interface name.
        portConf.setNameSpace(namespace.getURI());

        // A new repository per port means types are shared between the operations of one endpoint
        // but built again for another endpoint.
        TypeInfoRepository repository = new TypeInfoRepository();
        // This is the same URI as the service-level namespace, recomputed from the service name.
        String namespaceURI = WSDLNamingConvention.genNamespaceURI(serviceName);
        WSDLOperationInfo[] opeInfos = TypeBuilder.buildOperationInfo(endpointClazz, namespaceURI, repository);
        portConf.setOperationInfos(opeInfos);
        portConf.setRepository(repository);

        // assume MappingConfigs count is 1
        Vector mappingConfigs = endpointConfig.getMappingConfigs();
        EndpointMappingConfig mappingConfig = (EndpointMappingConfig) mappingConfigs.elementAt(0);
        String urlPattern = mappingConfig.getUrlPattern();
        
        // genLoaction rejects a null host, base context or URL pattern with an
        // IllegalArgumentException.
        String location = WSDLNamingConvention.genLoaction(hostname, baseContext, urlPattern);
        portConf.setLocation(location);

        return portConf;
    }

    /**
     * Turns ClassNotFoundException into a WSGenException that names the class; the original
     * exception is not attached.
     */
    private static Class loadClass(String className, ClassLoader loader)
                                                        throws WSGenException {
        try {
            return loader.loadClass(className);
        } catch (ClassNotFoundException e) {
            throw new WSGenException("Cannot load class '" + className + "'");
        }
    }

    /**
     * Checks the interface on its own first, then the implementation against that interface.
     */
    private static void check(Class endpointClazz, Class endpointImplClazz)
                                                        throws WSGenException {
        CheckEndpoint.checkEndpoint(endpointClazz);
        CheckEndpoint.checkEndpointImpl(endpointClazz, endpointImplClazz);
    }
}
