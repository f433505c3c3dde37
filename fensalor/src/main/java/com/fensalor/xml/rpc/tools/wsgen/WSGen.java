package com.fensalor.xml.rpc.tools.wsgen;

import com.fensalor.security.GroupImpl;
import com.fensalor.security.PrincipalImpl;
import com.fensalor.tools.deploytool.deployment.ApplicationDescriptor;
import com.fensalor.tools.deploytool.deployment.AuthorizationConstraint;
import com.fensalor.tools.deploytool.deployment.LoginConfiguration;
import com.fensalor.tools.deploytool.deployment.RoleDescriptor;
import com.fensalor.tools.deploytool.deployment.RoleMapper;
import com.fensalor.tools.deploytool.deployment.SecurityConstraint;
import com.fensalor.tools.deploytool.deployment.ServletDescriptor;
import com.fensalor.tools.deploytool.deployment.ServletMapping;
import com.fensalor.tools.deploytool.deployment.UserDataConstraint;
import com.fensalor.tools.deploytool.deployment.WebBundle;
import com.fensalor.tools.deploytool.deployment.WebResource;
import com.fensalor.util.FileUtil;
import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.server.ArrayMemberInfo;
import com.fensalor.xml.rpc.server.MemberInfo;
import com.fensalor.xml.rpc.server.ParameterInfo;
import com.fensalor.xml.rpc.server.ReturnInfo;
import com.fensalor.xml.rpc.server.TypeInfo;
import com.fensalor.xml.rpc.server.TypeInfoRepository;
import com.fensalor.xml.rpc.server.ValueTypeMemberInfo;
import com.fensalor.xml.rpc.server.WSDLOperationInfo;
import com.fensalor.xml.rpc.server.WSDLTypeInfo;
import com.fensalor.xml.rpc.server.WSPortConfig;
import com.fensalor.xml.rpc.server.WebServiceConfig;
import com.fensalor.xml.rpc.server.http.RPCServlet;
import com.fensalor.xml.rpc.tools.util.GlobalCountString;
import com.fensalor.xml.rpc.tools.util.IndentationWriter;
import com.fensalor.xml.rpc.tools.util.ZipUtil;
import com.fensalor.xml.rpc.tools.wsdeploy.DeployContext;
import com.fensalor.xml.rpc.tools.wsdeploy.config.DeployConfig;
import com.fensalor.xml.rpc.tools.wsdeploy.config.EndpointConfig;
import com.fensalor.xml.rpc.tools.wsdeploy.config.EndpointMappingConfig;
import com.fensalor.xml.rpc.tools.wsdeploy.config.RoleConfig;
import com.fensalor.xml.soap.Namespace;
import com.fensalor.xml.writer.XmlWriter;
import com.fensalor.xml.wsdl.WSConfigWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.Principal;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class WSGen
{
    private DeployConfig config = null;
    private DeployContext ctx = null;
    private File outputDir = null;
    private Vector serverFiles = new Vector();
    private Vector clientFiles = new Vector();
    private Vector structFiles = new Vector();
    private IndentationWriter out;

    private final static String MANIFEST_DIR = "META-INF/";
    private final static String MANIFEST_NAME = MANIFEST_DIR + "MANIFEST.MF";

    private final static String WEBROOT = "public-html";

    private static StringManager sm = StringManager.getManager(WSGen.class);


    public WSGen(DeployContext ctx)
    {
        this.ctx = ctx;
        this.outputDir = ctx.getOutputDir();
        this.config = ctx.getConfig();
    }

    public void doGenerated(WebServiceConfig conf) throws WSGenException, IOException
    {
        if (conf.getPorts().values().size() == 0)
            throw new WSGenException("No WSPortConfig.");

        // firstly , we should create tie class
        for (Iterator portConfigs = conf.getPorts().values().iterator();
             portConfigs.hasNext(); ) {
            WSPortConfig portConfig = (WSPortConfig) portConfigs.next();
            genTie(portConfig);   // Serverside
            genStub(portConfig);  // Clientside
        }

        genStubFactory(conf);
        genStubFactoryImpl(conf);

        genAppDescXml();
        genFensalorEndpointsXml(conf);
        genWSDLFile(conf);

        File serverDir = ctx.getServerDir(); 
        String destClassDir = serverDir.getPath() + File.separatorChar + WEBROOT +
            File.separatorChar + "WEB-INF" + File.separatorChar + "classes";
        File destDir = new File(destClassDir);
        compile(serverFiles, destDir);

        File clientDir = ctx.getClientDir();
        compile(clientFiles, clientDir);

        makeTargetEar();
        if (ctx.getClientFile() != null)
            makeClientJar();
    }
    
    public void doWSDLToJava(WebServiceConfig conf) throws WSGenException, IOException {
       
        genEndpointInterface(conf);
        
        genStubFactory(conf);
        
        genStubFactoryImpl(conf);
                
        for (Iterator portConfigs = conf.getPorts().values().iterator();
             portConfigs.hasNext(); ) {
            WSPortConfig portConfig = (WSPortConfig) portConfigs.next();
            genStub(portConfig);
        }

        if(ctx.isGenServiceImplSkelecton()) {
            genEndpointInterfaceImpl(conf);
        }
        
        if(ctx.isGenClientSkelecton()) {
            genServiceClient(conf);
        }
        
        File destDir = ctx.getOutputDir();
        compile(clientFiles, destDir);
        
        if(!ctx.isKeep()) {
            clean(clientFiles);
            clean(structFiles);
        }
        
    }

    private void makeTargetEar() throws IOException
    {
        // write ear file
        File targetFile = ctx.getTargetFile();
        FileOutputStream fos = new FileOutputStream(targetFile);
        ZipOutputStream zos = new ZipOutputStream(fos);
        Vector entriesAdded = new Vector();

        createManifest(zos, null, entriesAdded);

        FileUtil.addToJar(zos, ctx.getServerDir(), entriesAdded);
        
        if (ctx.isKeep()){
            for (int i = 0; i < serverFiles.size() ; i ++){
                File file = (File)serverFiles.get(i);
                String path = outputDir.getPath();
                path = path.replace(File.separatorChar, '/');
                ZipUtil.addFile(zos,path,file,entriesAdded,
                    "public-html" + File.separatorChar + "WEB-INF" + File.separatorChar + "src");
                
            }
        }
        String claPath = "public-html/WEB-INF/classes/" ;   //logic url
        entriesAdded.add(claPath + "config.xml"); 
        entriesAdded.add(claPath + MANIFEST_NAME);
        entriesAdded.add(claPath + MANIFEST_DIR);

        File sourceDir = ctx.getSourceDir();        // real path
        ZipUtil.addToJar(zos, sourceDir, entriesAdded,claPath);

        zos.close();
        fos.close();
    }

    private void makeClientJar() throws IOException
    {
        // write client aad file
        File clientFile = ctx.getClientFile();
        FileOutputStream fos = new FileOutputStream(clientFile);
        ZipOutputStream zos = new ZipOutputStream(fos);
        Vector entriesAdded = new Vector();

        FileUtil.addToJar(zos, ctx.getClientDir(), entriesAdded);

        if (ctx.isKeep()){
            for (int i = 0; i < clientFiles.size() ; i ++){
                File file = (File)clientFiles.get(i);
                String path = outputDir.getPath();
                path = path.replace(File.separatorChar, '/');
                ZipUtil.addFile(zos,path,file,entriesAdded,
                    "src");
            }
        }
        entriesAdded.add("config.xml");
        entriesAdded.add(MANIFEST_DIR);
        entriesAdded.add(MANIFEST_NAME);

        File sourceDir = ctx.getSourceDir();        // real path
        ZipUtil.addToJar(zos, sourceDir, entriesAdded,null);

        zos.close();
        fos.close();
    }

    private void createManifest(ZipOutputStream zos,
                                Manifest manifest,
                                Vector entriesAdded)
        throws IOException
    {
        if (manifest == null)
            manifest = new Manifest();

        Attributes global = manifest.getMainAttributes();
        if (global.get(Attributes.Name.MANIFEST_VERSION) == null)
            global.put(Attributes.Name.MANIFEST_VERSION, "1.0");

        global.putValue("Created-By", "2.2.1 (Examplesoft/WSGen)");

        global.putValue("Enterprise-Archive", "True");
        global.putValue("server", config.getHostname());

        ZipEntry e = new ZipEntry(MANIFEST_DIR);
        e.setTime(System.currentTimeMillis());
        e.setSize(0);
        e.setCrc(0);

        // create directory 
        zos.putNextEntry(e);
        entriesAdded.add(MANIFEST_DIR);

        // create 'manifest.mf'
        e = new ZipEntry(MANIFEST_NAME);
        e.setTime(System.currentTimeMillis());
        zos.putNextEntry(e);
        manifest.write(zos);
        zos.closeEntry();
        entriesAdded.add(MANIFEST_NAME);
    }

    /**
     * generate fensalor-endpoints.xml
     */
    private void genFensalorEndpointsXml(WebServiceConfig serviceConf) throws WSGenException, IOException
    {
        File serverDir = ctx.getServerDir(); 
        File fensalorEndpoints = new File(serverDir,
                                 "META-INF" + File.separatorChar + "fensalor-endpoints" + ".xml");

        XmlWriter writer = new XmlWriter(new FileWriter(fensalorEndpoints));
        String  service = serviceConf.getName();

        String wsdl = WEBROOT + File.separatorChar + "WEB-INF" + File.separatorChar + 
                    serviceConf.getWsdlFileName();
        writer.writeDocType("fensalor-endpoints", 
                            "-//Fensalor//DTD Fensalor endpoints 2.1//EN",
                            "http://www.examplesoft.example/dtds/fensalor-endpoints_2_1.dtd");
        writer.writeStartTag("fensalor-endpoints");
        // for each ports generate the endpoint element.
        Map ports = serviceConf.getPorts();
        if (ports.isEmpty())
            throw new WSGenException(sm.get("wsgen.genAppXml"));

        for (Iterator iterator = ports.values().iterator(); iterator.hasNext(); ) 
        {
            WSPortConfig port = (WSPortConfig) iterator.next();
            writer.writeStartTag("endpoint");
            String name = port.getPortName(); 
            writer.writeAttribute("name", name);
            writer.newLine();

            String uri = WEBROOT;
            writer.writeAttribute("uri",  uri);
            writer.newLine();

            String interfaceName = port.getEndpointClassName(); 
            writer.writeAttribute("interface", interfaceName);
            writer.newLine();

            String implementation = port.getEndpointImplClassName();
            writer.writeAttribute("implementation", implementation);
            writer.newLine();

            int i = interfaceName.lastIndexOf('.');
            String packageName = "";
            if (i != -1) {
                packageName = interfaceName.substring(0, i);
            }

            String tie;
            if (packageName.length() == 0)
                tie = port.getTieClassName();
            else
                tie = packageName + "." + port.getTieClassName();
            writer.writeAttribute("tie", tie);
            writer.newLine();

            writer.writeAttribute("wsdl", wsdl);
            writer.newLine();

            writer.writeAttribute("service", service);
            writer.newLine();

            String location = port.getLocation();
            writer.writeAttribute("location", location);
            writer.newLine();
            writer.writeEndTag("endpoint");
            writer.newLine();
        }

        writer.writeEndTag("fensalor-endpoints");
        writer.close();
    }

    /**
     * generate wsdl description file.
     */
    private void genWSDLFile(WebServiceConfig conf) throws WSGenException, IOException
    {
        String path = WEBROOT + File.separatorChar + "WEB-INF" + File.separatorChar + conf.getWsdlFileName();
        File serverDir = ctx.getServerDir(); 
        FileOutputStream wsdlFile = new FileOutputStream(new File(serverDir, path));
        FileOutputStream clientWSDLFile = new FileOutputStream(new File(ctx.getClientDir(), conf.getWsdlFileName()));
        WSConfigWriter wsdlWriter = new WSConfigWriter();
        try {
            wsdlWriter.writeWSDL(conf, wsdlFile);
            wsdlWriter.writeWSDL(conf, clientWSDLFile);
        } 
        catch (Exception e) {
            throw new WSGenException(e.getMessage());
        }
        finally {
            wsdlFile.close();
            clientWSDLFile.close();
        }
    }

    /**
     * Generates the application deployment descriptor files
     */
    private void genAppDescXml() throws IOException
    {
        String service = config.getServiceName();
        ApplicationDescriptor appDescriptor = new ApplicationDescriptor(service,
                                                                        outputDir.toURL());
        appDescriptor.setDisplayName(service); 
        // build web bundle
        WebBundle webBundle = new WebBundle(outputDir.toURL());
        // set context.
        webBundle.setContextRoot(config.getBaseContext());
        webBundle.setArchiveURI(WEBROOT);
        appDescriptor.addWebBundle(webBundle);

        EndpointConfig[] endpointConfigs = config.getEndpointConfigs();
        EndpointMappingConfig[] mappingConfigs = config.getEndpointMappingConfigs();
        Set constrantSet = new HashSet();
        webBundle.setSecurityConstraints(constrantSet);
    
        // build servlets
        for(int i=0;i<endpointConfigs.length;i++){
            EndpointConfig endpointConfig= endpointConfigs[i];
            ServletDescriptor servletDesc = new ServletDescriptor();
            String endpointName = endpointConfig.getName();
            servletDesc.setName(endpointName);
            String dispName = endpointConfig.getDisplayName();
            servletDesc.setDisplayName(dispName);
            String desc = endpointConfig.getDesc();
            servletDesc.setDescription(desc);
            String servlet = RPCServlet.class.getName();
            servletDesc.setServletClassName(servlet);
            webBundle.addServlet(servletDesc);

            String urlPattern = ((EndpointMappingConfig) endpointConfig.getMappingConfigs().elementAt(0)).getUrlPattern();
            if (!urlPattern.startsWith("/"))
                urlPattern = "/" + urlPattern;

            // Map the endpoint to corresponding security constraint
            for(int j=0; j<mappingConfigs.length; j++) {
                EndpointMappingConfig mappingConfig = mappingConfigs[j];
                if(endpointName.equals(mappingConfig.getEndpointName())) {
                    RoleConfig[] roleConfigs = mappingConfig.getRoleConfigs();
                    RoleMapper roleMapper = appDescriptor.getRoleMapper();
                    Set roleDefSet = webBundle.getSecurityRoles();
                    // each role set constraints in web.xml and map roles to users or groups        
                    for(int k=0; k<roleConfigs.length; k++) {
                        RoleConfig roleConfig = roleConfigs[k];
                        String roleName = roleConfig.getRoleName();
                        String[] users = roleConfig.getUsers();
                        for(int l=0; l<users.length; l++) {
                            String user = users[l];
                            Principal principal = new PrincipalImpl(user);
                            roleMapper.addMapping(roleName, principal);
                        }
                        String[] groups = roleConfig.getGroups();
                        for(int l=0; l<groups.length; l++) {
                            String group = groups[l];
                            roleMapper.addMapping(roleName,new GroupImpl(group));
                        }
                        SecurityConstraint constraint = new SecurityConstraint(); 
                        UserDataConstraint userDataCons = new UserDataConstraint();
                        userDataCons.setTransportGuarantee("NONE");  
                        WebResource res = new WebResource();
                        res.setName("WebResource_" + j);
                        Set mths = new HashSet();
                        mths.add("POST");
                        res.setHttpMethods(mths);
                        Set urlPatterns = new HashSet();
                        urlPatterns.add(urlPattern);
                        res.setUrlPatterns(urlPatterns);
                        Set resources = new HashSet();
                        resources.add(res);
 
                        constraint.setWebResources(resources);
                        RoleDescriptor roleDesc = new RoleDescriptor();
                        roleDesc.setName(roleName);
                        AuthorizationConstraint authCons = new AuthorizationConstraint();
                        Set roleSet = new HashSet();
                        roleSet.add(roleDesc);
                        authCons.setSecurityRoles(roleSet);
                        roleDefSet.add(roleDesc);
                        constraint.setUserDataConstraint(userDataCons);             
                        constraint.setAuthorizationConstraint(authCons);
                        constraint.setWebResources(resources);
                        constrantSet.add(constraint); 
                    }
                    LoginConfiguration lc = new LoginConfiguration();
                    lc.setAuthenticationMethod("BASIC");
                    webBundle.setLoginConfiguration(lc);
                }
            }

            // build servlet mappings
            ServletMapping mapping = new ServletMapping();
            mapping.setServletName(endpointName);
            mapping.setUrlPattern(urlPattern);
            List mappings = webBundle.getServletMappings();
            mappings.add(mapping);
        }

        // write out web.xml file
        File serverDir = ctx.getServerDir(); 
        webBundle.writeXml(new File(serverDir,
                                   WEBROOT + File.separatorChar + "WEB-INF" + File.separatorChar + "web.xml"));

        // write out application.xml file 
        appDescriptor.writeStandardXml(new File(serverDir, 
                                                 "META-INF"  + File.separatorChar + "application.xml"));
        // write out fensalor-application.xml file 
        appDescriptor.writeSpecificXml(new File(serverDir,
                                                 "META-INF" +  File.separatorChar + "fensalor-application.xml"));
    }

    private void genTie(WSPortConfig portConf) throws WSGenException, IOException
    {
        String interfaceName = portConf.getEndpointClassName();
        String tieClassName = portConf.getTieClassName();  
        TypeInfoRepository repository = portConf.getRepository();
        int i = interfaceName.lastIndexOf('.');
        String packageName = "";
        if (i != -1) {
            packageName = interfaceName.substring(0, i);
        }
        String path = packageName.replace('.', File.separatorChar);
        File packageDir = new File(outputDir, path);
        if (!packageDir.exists())
            packageDir.mkdirs();
        File tie = new File(outputDir, path + File.separator
                            + tieClassName + ".java");
        openOutputFile(tie);
        genFileHeader(tieClassName);

        if (packageName.length() != 0) {
            out.pln("package " + packageName + ";");
        }

        out.pln();
        out.pln("import com.fensalor.xml.rpc.server.*; ");
        out.pln("import com.fensalor.xml.soap.Namespace;");
        out.pln();
        out.plnI("public class " + tieClassName + " extends RPCTie {");
        out.plnI("public " + tieClassName + "(){");
        out.pln("setEndpointClassName(\"" + portConf.getEndpointImplClassName() + "\");");
        out.Opln("}");

        // generate invoke simple method
        out.pln();
        out.plnI("public Object[] invoke(String methodName, Object[] params,String soapAction)throws Exception{");
        out.pln("if(methodName==null && soapAction==null)throw new IllegalArgumentException();");
        out.pln("Object endpointObj = getEndpoint();");
        out.pln(interfaceName + " caller = (" + interfaceName + ")endpointObj;");
        out.pln("Object[] rets = new Object[1];");
        out.plnI("if(soapAction != null){");
        WSDLOperationInfo[] opes = portConf.getOperationInfos();
        for(int j=0; j<opes.length; j++){
            WSDLOperationInfo ope = opes[j];
            String soapAction = ope.getSoapAction();
            if(j==0 && opes.length>=1)
                out.plnI("if(soapAction.equals(\"" + soapAction + "\")){");
            else
                out.plnI("}else if(soapAction.equals(\"" + soapAction + "\")){");
            genInvokeMethod(ope);
            if(j==opes.length-1){
                out.Opln("}else{");
                out.I();
                out.pln("throw new NoSuchMethodException();");
                out.Opln("}");
            }else{
                out.O();
            }
        }
        out.O();
        out.pln("}else{");
        out.I();

        // invoke method with out soapAction
        for(int j=0; j<opes.length; j++){
            WSDLOperationInfo ope = opes[j];
            String mthName = ope.getOperationName();
            if(j==0 && opes.length>=1)
                out.plnI("if(methodName.equals(\"" + mthName + "\")){");
            else
                out.plnI("}else if(methodName.equals(\"" + mthName + "\")){");
            genInvokeMethod(ope);
            if(j==opes.length-1){
                out.Opln("}else{");
                out.I();
                out.pln("throw new NoSuchMethodException();");
                out.Opln("}");
            }else{
                out.O();
            }
        }
        out.O();
        out.pln("}");

        out.pln("return rets;");
        out.Opln("}//end invoke");

        // override getAllWSDLOperationInfo method
        out.pln();
        genGetAllOpeInfoMethod(opes, repository);

        out.pln();
        out.Opln("}//end");
        closeOutputFile();
        addServerFile(tie);
    }

    private void genGetAllOpeInfoMethod(WSDLOperationInfo[] opes, TypeInfoRepository repository)
    throws IOException
    {
        out.plnI("public WSDLOperationInfo[] getAllWsdlOperationInfo(){");

        // declare ope info array.
        out.pln("int length = " + opes.length + ";");
        out.pln("WSDLOperationInfo[] operationInfos = new WSDLOperationInfo[length];");
        out.pln();

        // output all typeInfos' definition
        if( repository != null ) {
            Iterator typeInfos = repository.getAllValues();
            HashSet hasOutputedTypes = new HashSet();
            while(typeInfos.hasNext()){
                WSDLTypeInfo typeInfo = (WSDLTypeInfo)typeInfos.next();
                genTypeInfoDefinition(typeInfo, hasOutputedTypes);
            }
        }

        out.pln();
        // output all operationInfo's definition
        for(int i=0; i<opes.length; i++){
            WSDLOperationInfo ope = opes[i];
            out.pln("// begin prepare operation " + ope.getOperationName());

            // prepare ParameterInfo 
            ParameterInfo[] parameterInfos = ope.getParamInfos();
            String paraInfosVarName = "_paras_" + i;
            out.pln("ParameterInfo[] " + paraInfosVarName + " = new ParameterInfo[" + parameterInfos.length + "];");
            for(int j=0; j<parameterInfos.length; j++){
                ParameterInfo parameterInfo = parameterInfos[j];

                out.pln("////定义参数信息");
                String piVarName = "_pi_" + i + "_" + j;
                out.pln("ParameterInfo " + piVarName + " = new ParameterInfo();");

                WSDLTypeInfo ti = (WSDLTypeInfo)parameterInfo.getTypeInfo();

                // set type info
                String piTypeVarName = piVarName + "_type";
                out.pln("WSDLTypeInfo "+piTypeVarName+" = new WSDLTypeInfo();");
                out.pln(piTypeVarName + ".setJavaTypeName(\"" + ti.getJavaTypeName() + "\");");
                out.pln(piTypeVarName + ".setXmlTypeName(\"" + ti.getXmlTypeName() + "\");");
                Namespace ns = ti.getNamespace();
                out.pln(piTypeVarName + ".setNamespace(new Namespace(\"" + ns.getPrefix() + "\",\"" + ns.getURI() + "\"));");
                Class clzz = ti.getTypeclass();
                if( clzz != null ){
                    out.pln(piTypeVarName + ".setTypeclass(" + ti.getJavaTypeName() + ".class);");
                }else{
                    String xmltype = ti.getXmlTypeName();
                    if("array".equals(xmltype) || "struct".equals(xmltype)
                            || "exception".equals(xmltype)){
                        out.pln(piTypeVarName + ".setTypeclass(" + ti.getJavaTypeName() + ".class);");
                    }
                }

                // set member info
                MemberInfo[] memberInfos = ti.getMemberInfos();
                for(int k=0; k<memberInfos.length; k++){
                    MemberInfo memberInfo = memberInfos[k];
                    String name = getTypeInfoMemberVarName(memberInfo,ti.getJavaTypeName());
                    out.pln(piTypeVarName + ".addMemberInfo(" + name + ");");
                }

                // set other values
                out.pln(piVarName + ".setName(\"" + parameterInfo.getName() + "\");");
                out.pln(piVarName + ".setHolder(" + String.valueOf(parameterInfo.isHolder()) + ");");
                out.pln(piVarName+".setTypeInfo("+piTypeVarName+");");

                out.pln(paraInfosVarName+"["+j+"] = "+piVarName+";");
            }

            // get retrun info
            ReturnInfo ri = ope.getReturnInfo();
            WSDLTypeInfo riType = (WSDLTypeInfo)ri.getTypeInfo();

            // set return value info
            out.pln("//// 定义返回值信息");
            String retInfoVarName = "_retInfo_" + i;
            out.pln("ReturnInfo " + retInfoVarName + " = new ReturnInfo();");

            String retTypeInfoVarName = retInfoVarName + "_type";
            out.pln("WSDLTypeInfo " + retTypeInfoVarName + " = new WSDLTypeInfo();");
            out.pln(retInfoVarName + ".setTypeInfo(" + retTypeInfoVarName + ");");
            out.pln(retTypeInfoVarName + ".setJavaTypeName(\"" + riType.getJavaTypeName() +"\");");
            out.pln(retTypeInfoVarName + ".setXmlTypeName(\"" + riType.getXmlTypeName() +"\");");
            Class clzz = riType.getTypeclass();
            if( clzz != null ){
                out.pln(retTypeInfoVarName + ".setTypeclass(" + riType.getJavaTypeName() + ".class);");
            }else{
                String xmltype = riType.getXmlTypeName();
                if("array".equals(xmltype) || "struct".equals(xmltype )
                        || "exception".equals(xmltype)){
                    out.pln(retTypeInfoVarName + ".setTypeclass(" + riType.getJavaTypeName() + ".class);");
                }
            }
            Namespace ns = riType.getNamespace();
            out.pln(retTypeInfoVarName + ".setNamespace(new Namespace(\"" + ns.getPrefix() + "\",\"" + ns.getURI() + "\"));");
            // set member info
            MemberInfo[] memberInfos = riType.getMemberInfos();
            for(int j=0; j<memberInfos.length; j++){
                MemberInfo memberInfo = memberInfos[j];
                String name = getTypeInfoMemberVarName(memberInfo,riType.getJavaTypeName());
                out.pln(retTypeInfoVarName + ".addMemberInfo(" + name + ");");
            }

            String opeVarName = "_opeInfo_" + i;
            out.pln("//// 定义操作");
            out.pln("WSDLOperationInfo " + opeVarName + " = new WSDLOperationInfo();");
            out.pln(opeVarName + ".setOperationName(\"" + ope.getOperationName() + "\");");
            out.pln(opeVarName + ".setParamInfos(" + paraInfosVarName + ");");
            out.pln(opeVarName + ".setReturnInfo(" + retInfoVarName + ");");
            out.pln(opeVarName + ".setSoapAction(\"" + ope.getSoapAction() + "\");");
            out.pln(opeVarName + ".setOperationStyle(\"" + ope.getOperationStyle() + "\");");
            out.pln(opeVarName + ".setUse(\"" + ope.getUse() + "\");");
            out.pln(opeVarName + ".setNamespaceURI(\"" + ope.getNamespaceURI() + "\");");
            // add operation to array

            out.pln("operationInfos[" + i +"] = " + opeVarName +";");
        }

        out.pln();
        out.pln("return operationInfos;");
        out.Opln("}//end getAllWSDLOperationInfo");

    }

    private void genTypeInfoDefinition(WSDLTypeInfo typeInfo, HashSet hasOutputedTypes ) throws IOException
    {
        if( hasOutputedTypes.contains(typeInfo) )
            return;

        MemberInfo[] memeberInfos = typeInfo.getMemberInfos();
        Hashtable delayTypeInfo = new Hashtable(); 
        for(int i=0; i<memeberInfos.length; i++){
            MemberInfo memberInfo = memeberInfos[i];
            String memVarName = getTypeInfoMemberVarName(memberInfo,typeInfo.getJavaTypeName());
            if(memberInfo instanceof ArrayMemberInfo){
                out.pln("ArrayMemberInfo " + memVarName + " = new ArrayMemberInfo();");
            }else if(memberInfo instanceof ValueTypeMemberInfo){
                out.pln("ValueTypeMemberInfo " + memVarName + " = new ValueTypeMemberInfo();");
            }

            String memTypeVarName = memVarName + "_type";
            out.pln("WSDLTypeInfo " + memTypeVarName + "= new WSDLTypeInfo();");

            WSDLTypeInfo ti = (WSDLTypeInfo)memberInfo.getTypeInfo();
            String xmltype = ti.getXmlTypeName();

            if( "array".equals(xmltype) || "struct".equals(xmltype) 
                    || "exception".equals(xmltype)) {
                out.pln(memTypeVarName + ".setJavaTypeName(\""+ trimType(ti.getJavaTypeName()) + "\");");
                out.pln(memTypeVarName + ".setXmlTypeName(\"" + ti.getXmlTypeName() + "\");");
                out.pln(memTypeVarName + ".setNamespace(new Namespace(\""+ti.getNamespace().getPrefix()+"\",\""
                            +ti.getNamespace().getURI()+"\"));");
                out.pln(memTypeVarName + ".setTypeclass("+ti.getJavaTypeName()+".class);");

                // delay until this type's members are declared, as the member type may refer back
                delayTypeInfo.put(memTypeVarName, ti);
            } else {
                out.pln(memTypeVarName + ".setJavaTypeName(\""+ trimType(ti.getJavaTypeName()) + "\");");
                out.pln(memTypeVarName + ".setXmlTypeName(\"" + ti.getXmlTypeName() + "\");");
            } 

            out.pln(memVarName + ".setTypeInfo(" + memTypeVarName + ");");

            if (memberInfo instanceof ValueTypeMemberInfo) {
                out.pln(memVarName + ".setName(\"" + memberInfo.getName() + "\");");
                out.pln(memVarName + ".setField(" + ((ValueTypeMemberInfo)memberInfo).isField() + ");");
            }
            out.pln("// define "+ typeInfo.getJavaTypeName()  +"'s " + memberInfo.getName() + " memeber over.");
            out.pln();
        }

        hasOutputedTypes.add(typeInfo);

        out.pln("//link list memberInfo ");
        Enumeration enu = delayTypeInfo.keys();
        while(enu.hasMoreElements()){
            String delayMemTypeVarName = (String)enu.nextElement();
            WSDLTypeInfo delayTI = (WSDLTypeInfo)delayTypeInfo.get(delayMemTypeVarName);
            genTypeInfoDefinition(delayTI,hasOutputedTypes);
            linkMemberInfo(delayMemTypeVarName, delayTI);
        }

        out.pln();
        out.pln("//define " + typeInfo.getJavaTypeName() + " all memeber info over.");
        out.pln();

    }

    private void linkMemberInfo(String  memVarName, WSDLTypeInfo typeInfo ) throws IOException
    {
        MemberInfo[] memberInfos = typeInfo.getMemberInfos();
        for(int k=0; k<memberInfos.length; k++){
            MemberInfo memMemberInfo = memberInfos[k];
            String name = getTypeInfoMemberVarName(memMemberInfo,typeInfo.getJavaTypeName());
            out.pln(memVarName + ".addMemberInfo(" + name + ");");
        }
    }

    private void genInvokeMethod(WSDLOperationInfo ope) throws IOException
    {
        out.pln("Object obj = null;");
        // invoke method;
        String mthName = ope.getOperationName();
        ParameterInfo[] pis = ope.getParamInfos();
        StringBuffer paramStr = new StringBuffer();
        for(int k=0; k<pis.length; k++){
            ParameterInfo pi = pis[k];
            String paraName = pi.getName();
            String typeName = trimType(pi.getTypeInfo().getJavaTypeName());
            out.pln("obj = params["+k+"];");
            if(typeName.equals("int")){
                out.pln(typeName + " " + paraName + " = " + "((Integer)obj).intValue();");
                paramStr.append(paraName);
            }else if(typeName.equals("long")){
                out.pln(typeName + " " + paraName + " = " + "((Long)obj).longValue();");
                paramStr.append(paraName);
            }else if(typeName.equals("short")){
                out.pln(typeName + " " + paraName + " = " + "((Short)obj).shortValue();");
                paramStr.append(paraName);
            }else if(typeName.equals("double")){
                out.pln(typeName + " " + paraName + " = " + "((Double)obj).doubleValue();");
                paramStr.append(paraName);
            }else if(typeName.equals("float")){
                out.pln(typeName + " " + paraName + " = " + "((Float)obj).floatValue();");
                paramStr.append(paraName);
            }else if(typeName.equals("boolean")){
                out.pln(typeName + " " + paraName + " = " + "((Boolean)obj).booleanValue();");
                paramStr.append(paraName);
            }else if(typeName.equals("byte")){
                out.pln(typeName + " " + paraName + " = " + "((Byte)obj).byteValue();");
                paramStr.append(paraName);
            }else{
                out.pln(typeName + " " + paraName + " = " + "(" + typeName + ")obj;");
                paramStr.append(paraName);
            }
            if(k>=0 && k<pis.length-1 && pis.length>1)
                paramStr.append(",");
        }

        String riType = ope.getReturnInfo().getTypeInfo().getJavaTypeName();
        if(riType.equals("void")){
            out.pln("caller."+mthName+"("+paramStr+");");
        }else if(riType.equals("int")){
            out.pln("rets[0] = new Integer(caller."+mthName+"("+paramStr+"));");
        }else if(riType.equals("long")){
            out.pln("rets[0] = new Long(caller."+mthName+"("+paramStr+"));");
        }else if(riType.equals("short")){
            out.pln("rets[0] = new Short(caller."+mthName+"("+paramStr+"));");
        }else if(riType.equals("double")){
            out.pln("rets[0] = new Double(caller."+mthName+"("+paramStr+"));");
        }else if(riType.equals("float")){
            out.pln("rets[0] = new Float(caller."+mthName+"("+paramStr+"));");
        }else if(riType.equals("boolean")){
            out.pln("rets[0] = new Boolean(caller."+mthName+"("+paramStr+"));");
        }else if(riType.equals("byte")){
            out.pln("rets[0] = new Byte(caller."+mthName+"("+paramStr+"));");
        }else{
            out.pln("rets[0] = caller."+mthName+"("+paramStr+");");
        }
    }

    private void genStub(WSPortConfig portConf) throws WSGenException, IOException
    {
        String interfaceName = portConf.getEndpointClassName();
        String stubClassName = portConf.getStubClassName();

        int i = interfaceName.lastIndexOf('.');
        String packageName = "";
        if (i != -1) {
            packageName = interfaceName.substring(0, i);
            if(stubClassName == null)
                stubClassName = interfaceName.substring(i+1) + "_Stub";
        } else {
            if(stubClassName == null)
                stubClassName = interfaceName + "_Stub";
        }
        String path = packageName.replace('.', File.separatorChar);
        File pathFile = new File(outputDir, path);
        if (!pathFile.exists())
            pathFile.mkdirs();
        File stub = new File(outputDir, path + File.separator
                            + stubClassName + ".java");
        openOutputFile(stub);
        genFileHeader(stubClassName);

        if (packageName.length() != 0) {
            out.pln("package " + packageName + ";");
        }

        out.pln();
        out.pln("import com.fensalor.xml.rpc.server.*; ");
        out.pln("import com.fensalor.xml.soap.Namespace;");
        out.pln("import com.fensalor.xml.rpc.client.RPCStub;");
        out.pln("import com.fensalor.xml.rpc.mapping.Java2XML;");
        out.pln("import com.fensalor.xml.rpc.mapping.XML2Java;");
        out.pln();
        out.pln("import javax.xml.soap.*;");
        out.pln("import java.rmi.RemoteException;");
        out.pln();
        out.plnI("public class "+stubClassName+" extends RPCStub implements "+interfaceName+"{");
        out.pln();
        out.pln("private WSDLOperationInfo[] operationInfos;");
        out.pln("private Java2XML j2x;");
        // constants for stub property
        out.pln("public static final String SOAPACTION_PROPERTY = \"SOAPAction\";");
        out.pln();
        out.plnI("public "+stubClassName+"(){");

        // config end point address
        out.pln("_setProperty(ENDPOINT_ADDRESS_PROPERTY, \"" + portConf.getLocation() +"\");");
        // config web service pack
        out.pln("WSPortConfig wsrc = new WSPortConfig();");
        out.pln("wsrc.setPortName(\"" + portConf.getPortName() +"\");");
        out.pln("wsrc.setEndpointClassName(\""+interfaceName+"\");");
        out.pln("wsrc.setTieClassName(\"" + portConf.getTieClassName() + "\");");
        out.plnI("try{");
        out.pln("this.operationInfos = getAllWsdlOperationInfo();");
        out.Opln("}catch(Exception e){");
        out.I();
        out.pln("e.printStackTrace();");
        out.Opln("}");
        out.pln("wsrc.setOperationInfos(operationInfos);");

        out.pln("");
        out.pln("j2x = new Java2XML();");
        out.pln("j2x.initConfig(wsrc);");

        out.Opln("}");//end init
        out.pln();

        WSDLOperationInfo[] opes = portConf.getOperationInfos();
        for(int j=0; j<opes.length; j++){
            WSDLOperationInfo ope = opes[j];
            genMethodImpl(ope,j);

            out.pln();
        }

        TypeInfoRepository repository = portConf.getRepository();
        genGetAllOpeInfoMethod(opes,repository);
        out.Opln("}//end class");
        closeOutputFile();

        addClientFile(stub);
    }

    private void genMethodImpl(WSDLOperationInfo ope, int pos) throws IOException
    {
        String    mthName = ope.getOperationName();
        ReturnInfo ri = ope.getReturnInfo();
        WSDLTypeInfo riType = (WSDLTypeInfo) ri.getTypeInfo();

        ParameterInfo[] pis = ope.getParamInfos();

        StringBuffer piStr = new StringBuffer();
        for(int i=0; i<pis.length; i++){
            ParameterInfo pi = pis[i];
            WSDLTypeInfo typeInfo = (WSDLTypeInfo) pi.getTypeInfo();
            String paraName = pi.getName();
            piStr.append(trimType(typeInfo.getJavaTypeName()));
            piStr.append(" ");
            piStr.append(paraName);
            if(i>=0 && i<pis.length-1 && pis.length>1)
                piStr.append(",");
        }

        String[] exces = ope.getExceptions();
        StringBuffer throwsStr = new StringBuffer();
        for(int i=0; i<exces.length; i++){
            String exce = exces[i];
            throwsStr.append(",");
            throwsStr.append(exce);
        }

        String soapAction = ope.getSoapAction();
        if(soapAction == null)
            soapAction = "\\\"\\\"";
        else
            soapAction = "\\\""+soapAction+"\\\"";

        out.plnI("public "+trimType(riType.getJavaTypeName())+" "+mthName+"(" + piStr.toString() +") " + "throws RemoteException" + throwsStr.toString() + "{");

        // declare variables
        out.pln("String action = \"" + soapAction + "\";");
        out.pln("SOAPConnection cx = null;");
        out.pln("SOAPMessage request = null;");
        out.pln();

        // convert parameters from typed value to object.
        StringBuffer paraStr = new StringBuffer();
        for(int i=0; i<pis.length; i++){
            ParameterInfo pi = pis[i];
            WSDLTypeInfo typeInfo = (WSDLTypeInfo) pi.getTypeInfo();
            String paraName = pi.getName();
            String javaTypeName = trimType(typeInfo.getJavaTypeName());
            if(javaTypeName.equals("int"))
                out.pln("Integer para_"+i+" = new Integer("+paraName+");");
            else if(javaTypeName.equals("long"))
                out.pln("Long para_"+i+" = new Long("+paraName+");");
            else if(javaTypeName.equals("short"))
                out.pln("Short para_"+i+" = new Short("+paraName+");");
            else if(javaTypeName.equals("double"))
                out.pln("Double para_"+i+" = new Double("+paraName+");");
            else if(javaTypeName.equals("float"))
                out.pln("Float para_"+i+" = new Float("+paraName+");");
            else if(javaTypeName.equals("boolean"))
                out.pln("Boolean para_"+i+" = new Boolean("+paraName+");");
            else if(javaTypeName.equals("byte"))
                out.pln("Byte para_"+i+" = new Byte("+paraName+");");
            else
                out.pln(javaTypeName + " para_"+i+" = "+paraName+";");
            paraStr.append("para_"+i);
            if(i>=0 && i<pis.length-1 && pis.length>1)
                paraStr.append(",");
        }

        out.pln("");
        out.pln("WSDLOperationInfo opinfo = operationInfos["+pos+"];");
        out.pln("Object[] resp=null;");
        out.pln();

        out.plnI("try{");
        out.pln("request = j2x.makePatametersToMessage(opinfo, new Object[]{"+paraStr.toString()+"});");
        out.pln("MimeHeaders headers = request.getMimeHeaders();");
        out.pln("prepare(headers);");
        out.pln("headers.setHeader(SOAPACTION_PROPERTY, action);");
        out.pln("request.saveChanges();");
        out.pln("SOAPConnectionFactory cxFact = SOAPConnectionFactory.newInstance();");
        out.pln("cx = cxFact.createConnection();");
        out.Opln("}catch(Exception e){");
        out.I();
        out.pln("throw new RemoteException(\"Client error\",e);");
        out.Opln("}");
        out.pln();

        out.plnI("try{");
        out.pln("SOAPMessage reply = cx.call(request, _getProperty(ENDPOINT_ADDRESS_PROPERTY));");
        out.pln("cx.close();");
        out.pln("XML2Java x2j = new XML2Java();");
        out.pln("resp = x2j.getReturnsFromMessagebody(reply, opinfo);");
        out.Opln("}catch(RemoteException re){"); 
        out.I();

        out.pln("throw re;");
        out.O();

        for (int i = 0; i < exces.length; i++) {
            out.pln("}catch("+ exces[i] +" re){");
            out.I();
            out.pln("throw re;");
            out.O();
        }

        out.pln("}catch(Throwable e){");
        out.I();
        out.pln("throw new RemoteException(\"RemoteException\",e);");
        out.O();
        out.pln("}");

        // return value
        String retJavaType = trimType(riType.getJavaTypeName());
        if(!retJavaType.equals("void")){
            if(retJavaType.equals("int"))
                out.pln("return ((Integer)resp[0]).intValue();");
            else if(retJavaType.equals("short"))
                out.pln("return ((Short)resp[0]).shortValue();");
            else if(retJavaType.equals("long"))
                out.pln("return ((Long)resp[0]).longValue();");
            else if(retJavaType.equals("double"))
                out.pln("return ((Double)resp[0]).doubleValue();");
            else if(retJavaType.equals("float"))
                out.pln("return ((Float)resp[0]).floatValue();");
            else if(retJavaType.equals("boolean"))
                out.pln("return ((Boolean)resp[0]).booleanValue();");
            else if(retJavaType.equals("byte"))
                out.pln("return ((Byte)resp[0]).byteValue();");
            else
                out.pln("return ("+retJavaType+")resp[0];");
        }
        out.Opln("}");

    }

    /**
     * generate the interface of the ServicesInterface 
     */
    public void genEndpointInterface(WebServiceConfig conf) throws WSGenException, IOException{
        Map ports = conf.getPorts();
        if (ports == null)
            return;
        if (ports.values().isEmpty())
             return;
        // generate each endpoint 
        Iterator itr = ports.values().iterator();
        while (itr.hasNext()) {
                WSPortConfig port = (WSPortConfig)itr.next();

                TypeInfoRepository repository = port.getRepository();
                if( repository != null ){
                    Iterator structTypeInfos = repository.getAllValues();
                    while( structTypeInfos.hasNext() ){
                        WSDLTypeInfo typeInfo = (WSDLTypeInfo)structTypeInfos.next();
                        if( "struct".equals(typeInfo.getXmlTypeName()) || "exception".equals(typeInfo.getXmlTypeName()) )
                            genStructureClass(typeInfo);
                    }
                }

                String intfName = port.getEndpointClassName();
                if((intfName == null) || "".equals(intfName)){
                    String portTypeName = port.getWsdlPortType();
                    if(portTypeName == null || "".equals(portTypeName)){
                         throw new WSGenException(sm.get("wsgen.genEndpointInterface.name"));
                    }
                    else{
                             intfName = portTypeName;
                             port.setEndpointClassName(portTypeName);
                    }
                }
                int pos = intfName.lastIndexOf(".");
                String packageName = "";
                String className = "";
                String path = "";
                if (pos != -1){
                    className = intfName.substring(pos+1,intfName.length());
                    packageName = intfName.substring(0,pos);
                    path = packageName.replace('.',File.separatorChar);
                }else
                        className = intfName;

                WSDLOperationInfo[] operations = port.getOperationInfos(); 
                if(operations.length == 0)
                    throw new WSGenException(sm.get("wsgen.genEdnpointInterface.method"));
                File intfFile = null;

                File packageDir = new File(outputDir, path);
                if ( !packageDir.exists() )
                    packageDir.mkdirs();
                intfFile = new File(outputDir, path + File.separator + className +  ".java");
                addClientFile(intfFile);

                openOutputFile(intfFile);
                genFileHeader(className);

                if (packageName.length() != 0) {
                    out.pln("package " + packageName + ";");
                }
                out.pln();
                out.pln("import java.rmi.RemoteException;");
                out.pln("import java.rmi.Remote;");
                out.pln();
                out.plnI("public interface "+className+" extends Remote{");

                for (int i=0; i<operations.length; i++){
                    WSDLOperationInfo operation = operations[i];
                    String name = operation.getOperationName(); 
                    ReturnInfo ri = operation.getReturnInfo();
                    if(ri == null)
                         throw new WSGenException("ReturnInfo of "+ name +" is null ");
                                 TypeInfo ti = ri.getTypeInfo();
                    if(ti==null)
                    throw new WSGenException("The return typeinfo of the method "+name+" is null. ");
                                 String typeName = ti.getJavaTypeName();
                    if(typeName == null)
                         throw new WSGenException("The return javaTypeName of the method "+ name+" is null.");
                    String returnStr = trimType(typeName);
                    String paramStr = "";
                    ParameterInfo[] pis = operation.getParamInfos(); 
                    for(int j=0;j<pis.length;j++){
                        ParameterInfo pi = pis[j];
                                TypeInfo piType = pi.getTypeInfo();
                        if(piType==null)
                            throw new WSGenException("The parameter's typeInfo of method "+ name +
                            " is null.");
                        String piTypeName = piType.getJavaTypeName();
                            if(piTypeName == null)
                                    throw new WSGenException("The parameter's javaTypeName of method "
                                        +name +" is null.");
                        paramStr += trimType(piTypeName);
                        paramStr += " " + pi.getName();
                        if(j>=0 && j<pis.length-1 && pis.length>1)
                            paramStr += ", ";
                    }
                        String exceptionStr = "throws RemoteException";
                        String[] exceptions = operation.getExceptions();
                    for(int j=0;j<exceptions.length;j++){
                            String exception = exceptions[j];
                            exceptionStr = exceptionStr +","+exception;
                    }
                    out.pln("public " + returnStr + " " + name + "("+paramStr+")"+exceptionStr+";");
                        out.pln();
                }
                out.Opln("}");
                closeOutputFile();
        }
    }
    /**
     * generate the implement class of the endpoint interface of ServicesInterface(We call it interface-defined)
     */

    public void genEndpointInterfaceImpl(WebServiceConfig conf) throws WSGenException, IOException{
        Map ports = conf.getPorts();
        if (ports == null)
            return;
        if (ports.values().isEmpty())
             return;
        // generate each endpoint 
        Iterator itr = ports.values().iterator();
        while (itr.hasNext()) {
                WSPortConfig port = (WSPortConfig)itr.next();
                String interfaceName = port.getEndpointClassName();
                String intfImplName = port.getEndpointImplClassName();
                // if the implementation class name is not set, derive it from the interface name
                if(intfImplName == null){
                    if(interfaceName != null)
                        intfImplName = interfaceName + "_impl";
                    else
                    throw new WSGenException("interface implemation class name is null");
                }

                int pos = intfImplName.lastIndexOf(".");
                String packageName = "";
                String className = "";
                String path = "";
                if (pos != -1){
                    className = intfImplName.substring(pos+1,intfImplName.length());
                    packageName = intfImplName.substring(0,pos);
                    path = packageName.replace('.',File.separatorChar);
                }else {
                    className = intfImplName;
                }

                WSDLOperationInfo[] operations = port.getOperationInfos();

                File packageDir = new File(outputDir, path);
                if ( !packageDir.exists() )
                    packageDir.mkdirs();

                File intfImpl = new File(outputDir, path + File.separator + className +  ".java");
                openOutputFile(intfImpl);
                genFileHeader(className);
                if (packageName.length() != 0) {
                    out.pln("package " + packageName + ";");
                    out.pln();
                }
                out.plnI("public class "+className+" implements "+interfaceName+"{");
                for (int i=0; i<operations.length; i++){
                    WSDLOperationInfo operation = operations[i];
                    String name = operation.getOperationName(); 
                    String returnStr = operation.getReturnInfo().getTypeInfo().getJavaTypeName();
                    returnStr = trimType(returnStr);
                    String paramStr = "";
                    ParameterInfo[] pis = operation.getParamInfos(); 

                    for(int j=0;j<pis.length;j++){
                        ParameterInfo pi = pis[j];
                        paramStr += trimType(pi.getTypeInfo().getJavaTypeName());
                        paramStr += " " + pi.getName();
                        if(j>=0 && j<pis.length-1 && pis.length>1)
                            paramStr += ", ";
                    }
                    String exceptionStr = "";
                    String[] exceptions = operation.getExceptions();
                    if(exceptions.length>0){
                        exceptionStr += "throws ";
                        for(int j=0;j<exceptions.length;j++){
                            String exception = exceptions[j];
                            exceptionStr += exception;
                            if(j>=0 && j<exceptions.length-1 && exceptions.length>1)
                                exceptionStr += ", ";
                        }
                    }
                out.plnI("public " + returnStr + " " + name + "("+paramStr+")" + exceptionStr + "{");
                out.pln("// To write the code from here.");
                out.Opln("}");
                out.pln();
                }
                out.Opln("}");
                closeOutputFile();
        }
    }

    private void genStructureClass(WSDLTypeInfo typeInfo) throws WSGenException, IOException {
        String javaTypeName = typeInfo.getJavaTypeName();
        String packageName = "";
        String className = "";
        String path = "";
        int pos = javaTypeName.lastIndexOf(".");
        if (pos != -1){
            className = javaTypeName.substring(pos+1,javaTypeName.length());
            packageName = javaTypeName.substring(0,pos);
            path = packageName.replace('.',File.separatorChar);
        }else
            className = javaTypeName;

        File packageDir = new File(outputDir, path);
        if (!packageDir.exists())
                packageDir.mkdirs();
        File structClassFile = new File(outputDir, path + File.separator + className + ".java");
        openOutputFile(structClassFile);
        genFileHeader(className);
        if (packageName.length() != 0) {
            out.pln("package " + packageName + ";");
            out.pln();
        }
        if("exception".equals(typeInfo.getXmlTypeName()))
            out.plnI("public class " +className + " extends Exception {");
        else
            out.plnI("public class " +className + "{");

        out.pln();
        out.pln("public " + className + "(){}");
        if("exception".equals(typeInfo.getXmlTypeName()))
            out.pln("public " + className + "(String msg){super(msg);}");
        out.pln();

        MemberInfo[] mis = typeInfo.getMemberInfos();
        for(int i=0;i<mis.length;i++){
            MemberInfo mi = mis[i];
            ValueTypeMemberInfo vtmi = (ValueTypeMemberInfo) mi;

            String name = vtmi.getName();
            String type = trimType(vtmi.getTypeInfo().getJavaTypeName());

            boolean isField = vtmi.isField();

            if(isField){
                out.pln("public " + type + " " + name + ";");
            }else{
                out.pln("public " + type + " " + name + ";");
                out.pln();
                String propertyName = upcaseFirstChar(name);
                out.plnI("public " + type + " get" + propertyName +"(){");
                out.pln("return this."+name+";");
                out.Opln("}");

                out.pln();
                out.plnI("public void set" + propertyName + "(" + type + " " + name + "){");
                out.pln("this." + name + "=" + name + ";");
                out.Opln("}");
                out.pln();
            }

        }

        out.Opln("}");

        closeOutputFile();

        // add to struct files
        addStructFile(structClassFile);
    }

    private void genStubFactory(WebServiceConfig wsConfig) throws WSGenException, IOException {
        String stubFactoryName = wsConfig.getStubFactoryClassName();

        // if not, generate by it's name
        if(stubFactoryName == null){
                String serviceName = wsConfig.getName();
                if(serviceName == null)
                    throw new WSGenException("WebService name cannot be null");
                stubFactoryName = NamingConvention.genStubFactoryName(serviceName);
                wsConfig.setStubFactoryClassName(stubFactoryName);
        }

        // create stubfactory file
        int i = stubFactoryName.lastIndexOf('.');
        String packageName = "";
        if(i != -1){
                packageName = stubFactoryName.substring(0, i);
                stubFactoryName = stubFactoryName.substring(i+1);
        }
        String path = packageName.replace('.', File.separatorChar);
        File packageDir = new File(outputDir, path);
        if (!packageDir.exists())
            packageDir.mkdirs();
        File stubFactory = new File(outputDir, path + File.separator
                                   + stubFactoryName + ".java");

        openOutputFile(stubFactory);
        genFileHeader(stubFactoryName);

        if (packageName.length() != 0) {
            out.pln("package " + packageName + ";");
            out.pln();
        }

        out.pln("import javax.xml.rpc.Service;");
        out.pln("import javax.xml.rpc.ServiceException;");
        out.pln();
        out.plnI("public interface " + stubFactoryName + " extends Service{");

        // genearte method for each port
        Map portConfs = wsConfig.getPorts();
        for (Iterator iterator = portConfs.values().iterator();
            iterator.hasNext(); ) {
            WSPortConfig wsPortConfig = (WSPortConfig) iterator.next();
            String interfaceName = wsPortConfig.getEndpointClassName();
            String portName = wsPortConfig.getPortName();

            out.pln("public " + interfaceName + " get" + portName + "() "
                      + "throws ServiceException;");
            out.pln();
        }

        out.Opln("}//end interface");
        closeOutputFile();
        addClientFile(stubFactory);
    }

    private void genStubFactoryImpl(WebServiceConfig wsConfig) throws WSGenException, IOException {
        String stubFactoryName = wsConfig.getStubFactoryClassName();
        String stubFactoryImplName = wsConfig.getStubFactoryImplName();

        //if not, generate by it's name
        if(stubFactoryImplName == null ) {
            String serviceName = wsConfig.getName();
            if(serviceName == null)
                throw new WSGenException("WebService name cannot be null");
            stubFactoryImplName = NamingConvention.genStubFactoryImplName(serviceName);
        }

        // create stubfactory file
        int i = stubFactoryImplName.lastIndexOf('.');
        String packageName = "";
        if (i != -1) {
            packageName = stubFactoryImplName.substring(0, i);
            stubFactoryImplName = stubFactoryImplName.substring(i+1);
        }
        String path = packageName.replace('.', File.separatorChar);
        File packageDir = new File(outputDir, path);
        if (!packageDir.exists())
            packageDir.mkdirs();
        File stubFactoryImpl = new File(outputDir, path + File.separator
                                        + stubFactoryImplName + ".java");

        openOutputFile(stubFactoryImpl);
        genFileHeader(stubFactoryImplName);

        if (packageName.length() != 0) {
            out.pln("package " + packageName + ";");
            out.pln();
        }
        out.pln("import com.fensalor.xml.rpc.client.BaseService;");
        out.pln();
        out.plnI("public class " + stubFactoryImplName + " extends BaseService"
                + " implements "  + stubFactoryName + "{");

        // genearte method for each port
        Map portConfs = wsConfig.getPorts();
        for (Iterator iterator = portConfs.values().iterator();
            iterator.hasNext(); ) {
            WSPortConfig wsPortConfig = (WSPortConfig) iterator.next();
            String interfaceName = wsPortConfig.getEndpointClassName();
            String stubName = wsPortConfig.getStubClassName();

            // first to check it
            int pos = interfaceName.lastIndexOf('.');
            if(pos != -1 ) {
                String pkgname = interfaceName.substring(0, pos);
                if(stubName == null) {
                    stubName = pkgname + "." + interfaceName.substring(pos+1) + "_Stub";
                }
                else {
                    stubName = pkgname + "." + stubName;
                }
            }
            else {
                if( stubName == null ) {
                    stubName = interfaceName + "_Stub";
                }
            }

            String portName = wsPortConfig.getPortName();
            out.plnI("public " + interfaceName + " get" + portName + "(){");
            out.pln(stubName + " stub = new " + stubName + "();");
            out.pln("return stub;");
            out.Opln("}");
            out.pln();
        }

        out.Opln("}//end class");
        closeOutputFile();
        addClientFile(stubFactoryImpl);
    }

    private void genServiceClient(WebServiceConfig conf) throws WSGenException, IOException {
        String serviceClient = "ServiceClient";
        File serviceClientFile = new File(outputDir, serviceClient+".java");
        openOutputFile(serviceClientFile);
        genFileHeader(serviceClient);
        out.plnI("public class ServiceClient {");
        out.plnI("public static void main(String[] args) {");
        String stubFactoryName = conf.getStubFactoryClassName();
        //if not, generate by it's name
        if(stubFactoryName == null){
                String serviceName = conf.getName();
                if(serviceName == null)
                        throw new WSGenException("WebService name cannot be null");
                stubFactoryName = NamingConvention.genStubFactoryName(serviceName);
                conf.setStubFactoryClassName(stubFactoryName);
        }
        String stubFactoryImplName = conf.getStubFactoryImplName();

        //if not, generate by it's name
        if(stubFactoryImplName == null ) {
            String serviceName = conf.getName();
            if(serviceName == null)
                throw new WSGenException("WebService name cannot be null");
            stubFactoryImplName = NamingConvention.genStubFactoryImplName(serviceName);
        }
        out.pln(stubFactoryName +" service = new "+ stubFactoryImplName +"();");
        Map portConfs = conf.getPorts();
        int portLength = 0;
        for (Iterator iterator = portConfs.values().iterator();
            iterator.hasNext(); ) {
            WSPortConfig wsPortConfig = (WSPortConfig) iterator.next();

            String interfaceName = wsPortConfig.getEndpointClassName();
            String portName = wsPortConfig.getPortName();
            String intfVarName = "port" + portLength;
            out.pln(interfaceName+" "+intfVarName+" = null;");
            out.plnI("try {");
            out.pln(intfVarName + " = service.get"+portName+"();");
            out.O();
            out.plnI("} catch (Exception ex) {");
            out.pln("ex.printStackTrace();");
            out.Opln("}");
            out.pln();
            out.pln("if("+intfVarName+" == null) return; ");
            out.pln();

            WSDLOperationInfo[] operations = wsPortConfig.getOperationInfos();
            for (int i=0; i<operations.length; i++){
                WSDLOperationInfo operation = operations[i];
                String opeName = operation.getOperationName(); 
                String returnStr = operation.getReturnInfo().getTypeInfo().getJavaTypeName();
                returnStr = trimType(returnStr);
                if("void".equals(returnStr)){
                    out.plnI("try {");
                    out.pln(intfVarName +"."+opeName+"(/*to complete the parameter*/);");
                    out.pln("System.out.println(\"The return value of " + opeName + " is void \");");
                    out.O();
                    out.plnI("} catch (Exception ex) {");
                    out.pln("ex.printStackTrace();");
                    out.Opln("}");
                    out.pln();
                }else{
                    out.plnI("try {");
                    out.pln(returnStr +" ret = "+intfVarName+"."+opeName+"(/*to complete the parameter*/);");
                    out.pln("System.out.println(\"The return value of " + opeName + " is \"+ ret);");
                    out.O();
                    out.plnI("} catch (Exception ex) {");
                    out.pln("ex.printStackTrace();");
                    out.Opln("}");
                    out.pln();
                }
               
            }
            portLength++;
        }
        out.Opln("}");
        out.pln();
        out.Opln("}//end client");
        closeOutputFile();
    }

    private void compile(Vector files, File destDir) throws WSGenException {
        String classpath = ctx.getClasspath();
        File sourceDir = ctx.getSourceDir();        // real path
        Vector javacOpts = ctx.getJavacOpts();

        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        String sep = File.pathSeparator;
        String cp = sourceDir.getPath() + sep + outputDir.getPath();
        if (classpath != null) {
            cp += sep + classpath;
        }
        cp += sep + System.getProperty("java.class.path");
        if (System.getProperty("sun.boot.class.path") != null) {
            cp += sep + System.getProperty("sun.boot.class.path");
        }
        if (files.size() > 0) {
            String[] javacArgs = new String[javacOpts.size() + files.size() + 4];
            int cnt = 0;
            for (int i = 0; i < javacOpts.size(); i++) {
                javacArgs[cnt++] = (String)(javacOpts.elementAt(i));
            }
            javacArgs[cnt++] = "-d";
            javacArgs[cnt++] = destDir.getPath();
            javacArgs[cnt++] = "-classpath";
            javacArgs[cnt++] = cp;

            for (int i = 0; i < files.size(); i++) {
                File file = (File) files.elementAt(i);
                javacArgs[cnt++] = file.getPath();
            }
            sun.tools.javac.Main javac;
            try {
                javac = new sun.tools.javac.Main(System.out, "javac");
            }
            catch (Throwable ex) {
                throw new WSGenException(sm.get("wsgen.invoke.javac.failed",
                                                ex.getMessage()));
            }
            if (!javac.compile(javacArgs)) {
                throw new WSGenException(sm.get("wsgen.javac.failed"));
            }
        }
    }

    private String trimType(String type){
        if(type == null) return null;
        if(type.startsWith("java.lang."))
            type = type.substring(10);
        return type;
    }

    /**
     * delete the given generated source files.
     */
    private void clean(Vector files) {
        if( files != null ) {
            for ( int i = 0; i < files.size(); i++){
                File file = (File) files.get(i);
                if( file.exists() ) {
                   file.delete();
                }
            }
        }
    }

    /**
     * to make a string whith its first chariterate to upcase.
     */
    private String upcaseFirstChar( String str ) {
        char c = Character.toUpperCase( str.charAt(0));
        return c + str.substring(1, str.length());
    }

    private void addServerFile(File file){
        if(!serverFiles.contains(file))
            serverFiles.add(file);
    }

    private void addClientFile(File file){
        if(!clientFiles.contains(file))
            clientFiles.add(file);
    }

    private void addStructFile(File file){
        structFiles.add(file);
    }

    private String getTypeInfoMemberVarName(MemberInfo mi, Class parent){
        String name = "";
        if( parent == null ){
            name = mi.getName() + GlobalCountString.count(mi.getName());
        } else {
            if(mi instanceof ArrayMemberInfo) {
                String arrayTypeName = parent.getComponentType().getName();
                arrayTypeName = arrayTypeName.replace('.','_');
                name = arrayTypeName + "_m";
            }else if( mi instanceof ValueTypeMemberInfo ) {
                String parentJavaTypeName =  parent.getName();
                parentJavaTypeName = parentJavaTypeName.replace('.','_');
                name = parentJavaTypeName + "_"+ mi.getName();
            }
        }
        return name;
    }

    private String getTypeInfoMemberVarName(MemberInfo mi, String parentCalssName){
        String name = "";
        if(mi instanceof ArrayMemberInfo) {
            String arrayTypeName = parentCalssName.substring(0,parentCalssName.length()-2);
            arrayTypeName = arrayTypeName.replace('.','_');
            name = arrayTypeName + "_m";
        }else if( mi instanceof ValueTypeMemberInfo ) {
            parentCalssName = parentCalssName.replace('.','_');
            name = parentCalssName + "_"+ mi.getName();
        }
        return name;
    }

    private void openOutputFile(File file) throws WSGenException {
        try {
            out = new IndentationWriter(new FileWriter(file));
        }
        catch (IOException ex) {
            throw new WSGenException(ex.getMessage());
        }
    }

    private void closeOutputFile() throws WSGenException {
        if (out != null) {
            try {
                out.close();
            }
            catch (IOException ex) {
                throw new WSGenException(ex.getMessage());
            }
            out = null;
        }
    }

    private void genFileHeader(String className) throws IOException {
        out.pln("/* ID: " + className + ".java");
        out.pln(" * DO NOT EDIT THIS FILE");
        out.pln(" * This file was automatically generated by WSGen");
        out.pln(" * at " + new Date().toString());
        out.pln(" * ");
        out.pln(" * Copyright (C) 2000-2003 Examplesoft Corp.");
        out.pln(" * All rights reserved.");
        out.pln(" */");
        out.pln();
    }

}
