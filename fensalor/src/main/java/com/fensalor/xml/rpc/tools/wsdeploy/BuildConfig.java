package com.fensalor.xml.rpc.tools.wsdeploy;

import com.fensalor.util.StringManager;
import com.fensalor.util.XmlUtil;
import com.fensalor.xml.dom.DOMBuilder;
import com.fensalor.xml.rpc.server.RPCResolver;
import com.fensalor.xml.rpc.tools.wsdeploy.config.DeployConfig;
import com.fensalor.xml.rpc.tools.wsdeploy.config.EndpointConfig;
import com.fensalor.xml.rpc.tools.wsdeploy.config.EndpointMappingConfig;
import com.fensalor.xml.rpc.tools.wsdeploy.config.HandlerChainConfig;
import com.fensalor.xml.rpc.tools.wsdeploy.config.RoleConfig;
import com.fensalor.xml.rpc.tools.wsgen.WSGenException;
import com.fensalor.xml.writer.XmlWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class BuildConfig
{
    // -------------------------------------------------------------- Variables
    /** The string manager for this class. */
    private static StringManager sm = 
        StringManager.getManager(BuildConfig.class);
    
    // --------------------------------------------------------- Public Methods
    public static DeployConfig parseConfig(String confFile) throws WSGenException{
        Document doc = getDocument(confFile);
        Element root = doc.getDocumentElement();
        DeployConfig config = new DeployConfig();
        String serviceName = root.getAttribute("name");
        if(serviceName == null || "".equals(serviceName)){
            throw new WSGenException(sm.get("buildConfig.item.null", "webservice-config.name"));
        }
        config.setServiceName(serviceName);
        String baseContext = root.getAttribute("context-root");
        if(baseContext == null || "".equals(baseContext)){
            baseContext = serviceName;
        }
        config.setBaseContext(baseContext);
        EndpointConfig[] endpointConfs = parseEndpointConfig(root);
        config.setEndpointConfigs(endpointConfs);
        EndpointMappingConfig[] mappingConfigs = parseEndpointMappingConfig(root);
        config.setEndpointMappingConfigs(mappingConfigs);
        neatenEndpointConfig(endpointConfs, mappingConfigs);
        return config;
    }

    /**
     * save the config information in webservice-config.xml
     * @param config: config information
     * @param confFile: the target file for config information.
     * @throws IOException
     */
    public static void saveConfig(DeployConfig config, File confFile) throws IOException{
    	XmlWriter writer = new XmlWriter(new FileWriter(confFile));
    	writer.writeDocType("webservice-config", 
    			"-//Fensalor//DTD Fensalor endpoint-config 1.0//EN", "http://www.fensalor.com/dtds/endpoint-config_1_0.dtd");
    	writer.writeStartTag("webservice-config");    	
    	////webservice-config
    	String serviceName = config.getServiceName();
    	writer.writeAttribute("name", serviceName);
    	String baseContext = config.getBaseContext();
    	writer.writeAttribute("context-root", baseContext);    	
    	
    	////endpoints.
    	EndpointConfig[] endpointConfs = config.getEndpointConfigs();
    	for(int i = 0; i < endpointConfs.length; i++){
    		EndpointConfig endpointConf = endpointConfs[i];
    		saveEndpointConfig(writer, endpointConf);
    	}
    
    	////mapping configs.
    	EndpointMappingConfig[] mappingConfigs = config.getEndpointMappingConfigs();
    	for(int i = 0; i < mappingConfigs.length; i++){
    		EndpointMappingConfig mappingConfig = mappingConfigs[i];
    		saveMappingConfig(writer, mappingConfig);    		
    	}

    	writer.writeEndTag("webservice-config");
    	writer.close();
    }
    
    // -------------------------------------------------------- Private Methods
    private static void saveEndpointConfig(XmlWriter writer, EndpointConfig endpointConfig) throws IOException{
    	////endpoint.
    	writer.writeStartTag("endpoint");
    	String name = endpointConfig.getName();
    	writer.writeAttribute("name", name);
    	
    	////display-name
    	String dispNme = endpointConfig.getDisplayName();
    	writer.writeTaggedText("display-name", dispNme);
    	
    	////description
    	String desc = endpointConfig.getDesc();
    	writer.writeTaggedText("description", desc);
    	
    	////interface;
    	String interfaceName = endpointConfig.getEndpointClassName();
    	writer.writeTaggedText("interface", interfaceName);
    	
    	////implement;
    	String implName = endpointConfig.getEndpointImplClassName();
    	writer.writeTaggedText("implement", implName);  
    	
    	writer.writeEndTag("endpoint");
    }

    private static void saveMappingConfig(XmlWriter writer, EndpointMappingConfig mappingConfig) throws IOException{
    	writer.writeStartTag("endpoint-mapping");
    	////endpoint-name
    	String endpointName = mappingConfig.getEndpointName();
    	writer.writeTaggedText("endpoint-name", endpointName);    	
    	////url-pattern
    	String urlPattern = mappingConfig.getUrlPattern();
    	writer.writeTaggedText("url-pattern", urlPattern);    	
    	
    	////handler-chains.
    	HandlerChainConfig[] handlerChainConfigs = mappingConfig.getHandlerChainConfigs();
    	int len = handlerChainConfigs.length;
    	if(len > 0){
        	writer.writeStartTag("handler-chains");
        	for(int i = 0; i < len; i++){
        		HandlerChainConfig handlerChainConfig = handlerChainConfigs[i];
        		String name = handlerChainConfig.getName();
        		writer.writeStartTag("handler-chain");
        		writer.writeAttribute("name", name);
        		String[] handlers = handlerChainConfig.getHandlers();
        		for(int j = 0; j < handlers.length; j++){
        			writer.writeStartTag("handler");
        			String classname = handlers[j];
        			writer.writeAttribute("class-name", classname);
        			writer.writeEndTag("handler");	
        		}        		
        		writer.writeEndTag("handler-chain");
        	}
        	writer.writeEndTag("handler-chains");    		
    	}
    	
    	////roles.
    	RoleConfig[] roleConfigs = mappingConfig.getRoleConfigs();
    	for(int i = 0; i < roleConfigs.length; i++){
    		RoleConfig roleConfig = roleConfigs[i];
    		writer.writeStartTag("role");
    		String name = roleConfig.getRoleName();
    		writer.writeAttribute("name", name);
    		String[] users = roleConfig.getUsers();
    		for(int j = 0; j < users.length; j++){
    			String user = users[j];
    			writer.writeTaggedText("user", user);
    		}
    		
    		String[] groups = roleConfig.getGroups();
    		for(int j = 0; j < groups.length; j++){
    			String grp = groups[j];
    			writer.writeTaggedText("group", grp);
    		}
    		writer.writeEndTag("role");
    	}
    	writer.writeEndTag("endpoint-mapping");
    }
    
	private static Document getDocument(String filename) throws WSGenException{
		DOMBuilder builder = new DOMBuilder();
    	XMLReader parser;
    	try{
    		parser = XmlUtil.newXMLReader();
    	}catch(SAXException e){
    		throw new WSGenException(sm.get("buildConfig.parser.failed"));
    	}    	
        try{    
        	File configFile = new File(filename);
        	builder.setXMLReader(parser);
        	parser.setEntityResolver(RPCResolver.getDefaultResolver());
        	parser.parse(configFile.toURL().toString());
        	
        }catch(FileNotFoundException e){
        	throw new WSGenException(sm.get("buildConfig.fileNotFound", filename));
        }catch(SAXParseException e){
        	throw new WSGenException(sm.get("buildConfig.fileError", filename, e.getMessage()));        	
        }catch(Exception e){
        	throw new WSGenException(sm.get("buildConfig.parseFileError", filename, e.getMessage()));        	
        }        
        return builder.getDocument();
    }
	
    private static EndpointConfig[] parseEndpointConfig(Element root) throws WSGenException{
    	NodeList endpointList = root.getElementsByTagName("endpoint");
    	EndpointConfig[] confs = new EndpointConfig[endpointList.getLength()];
    	Element element = null;    	
    	for(int i = 0; (element = (Element)endpointList.item(i)) != null; i++){
    		EndpointConfig endpointConfig = new EndpointConfig();
    		String name = element.getAttribute("name");
    		if(name == null || "".equals(name)){
    			throw new WSGenException(sm.get("buildConfig.item.null", "Endpoint.name"));
    		}
    		endpointConfig.setName(name);
    		NodeList dispList = element.getElementsByTagName("display-name");
    		if(dispList.getLength() > 0 && dispList.item(0).getFirstChild() != null){
    			Node node = dispList.item(0).getFirstChild();
    			if(node != null){
    				String dispName = ((Text)node).getData();
    				endpointConfig.setDisplayName(dispName);
    			}
    		}
    		NodeList descList = element.getElementsByTagName("description");
    		if(descList.getLength() > 0){
    			Node node = descList.item(0).getFirstChild();
    			if(node != null){
    				String desc = ((Text)node).getData();
    				endpointConfig.setDesc(desc);
    			}
    		}    		
    		NodeList interfaceList = element.getElementsByTagName("interface");
    		if(interfaceList.getLength() != 1){
    			throw new WSGenException(sm.get("buildConfig.item.null", "Endpoint.interface"));
    		}
    		Node node = interfaceList.item(0).getFirstChild();
    		if(node == null){
    			throw new WSGenException(sm.get("buildConfig.item.null", "Endpoint.interface"));
    		}
    		String interfaceName = ((Text)node).getData();
    		if(interfaceName == null || "".equals(interfaceName)){
    			throw new WSGenException(sm.get("buildConfig.item.null", "Endpoint.interface"));
    		}
    		endpointConfig.setEndpointClassName(interfaceName);
    		NodeList impleList = element.getElementsByTagName("implement");
    		if(impleList.getLength() != 1){
    			throw new WSGenException(sm.get("buildConfig.item.null", "Endpoint.implement"));
    		}
    		Node implNode = impleList.item(0).getFirstChild();
    		if(implNode == null){
    			throw new WSGenException(sm.get("buildConfig.item.null", "Endpoint.implement"));
    		}
    		String implName = ((Text)implNode).getData();
    		if(implName == null || "".equals(implName)){
    			throw new WSGenException(sm.get("buildConfig.item.null", "Endpoint.implement"));
    		}    		
    		endpointConfig.setEndpointImplClassName(implName);
    		confs[i] = endpointConfig;
    	}    	
    	return confs;
    }
    
    private static EndpointMappingConfig[] parseEndpointMappingConfig(Element root) throws WSGenException{
    	NodeList endpointMappinglist = root.getElementsByTagName("endpoint-mapping");
    	EndpointMappingConfig[] confs = new EndpointMappingConfig[endpointMappinglist.getLength()];
    	Element element = null;
    	for(int i = 0;(element = (Element)endpointMappinglist.item(i)) != null; i++){
    		EndpointMappingConfig mappingConfig = new EndpointMappingConfig();
    		NodeList endpointNameList = element.getElementsByTagName("endpoint-name");
    		if(endpointNameList.getLength() != 1){
    			throw new WSGenException(sm.get("buildConfig.item.null", "EndpointMapping.endpoint-name"));
    		}
    		Node node = endpointNameList.item(0).getFirstChild();
    		if(node == null){
    			throw new WSGenException(sm.get("buildConfig.item.null", "EndpointMapping.endpoint-name"));
    		}
    		String endpointName = ((Text)node).getData();
    		if(endpointName == null || "".equals(endpointName)){
    			throw new WSGenException(sm.get("buildConfig.item.null", "EndpointMapping.endpoint-name"));
    		}
    		mappingConfig.setEndpointName(endpointName);
    		NodeList urlPatternList = element.getElementsByTagName("url-pattern");
    		if(urlPatternList.getLength() == 0){
    			throw new WSGenException(sm.get("buildConfig.item.null", "EndpointMapping.url-pattern"));
    		}
    		Node urlPatternNode = urlPatternList.item(0).getFirstChild();
    		if(urlPatternNode == null){
    			throw new WSGenException(sm.get("buildConfig.item.null", "EndpointMapping.url-pattern"));
    		}
    		String urlPattern = ((Text)urlPatternNode).getData();
    		if(urlPattern == null || "".equals(urlPattern)){
    			throw new WSGenException(sm.get("buildConfig.item.null", "EndpointMapping.url-pattern"));
    		}    		
    		mappingConfig.setUrlPattern(urlPattern);
    		NodeList chainsList = element.getElementsByTagName("handler-chains");
    		Element chainsEle = (Element)chainsList.item(0);
    		if(chainsEle != null){
    			NodeList chainList = chainsEle.getElementsByTagName("handler-chain");
    			HandlerChainConfig[] chains = parseHandlerChainConfig(chainList);
    			mappingConfig.setHandlerChainConfigs(chains);    			
    		}
    		NodeList roleList = element.getElementsByTagName("role");
    		if(roleList != null){
    			RoleConfig[] roles = parseRoleConfig(roleList);
    			mappingConfig.setRoleConfigs(roles);
    		}
    		confs[i] = mappingConfig;
    	}    	
    	return confs;
    }
    
    private static HandlerChainConfig[] parseHandlerChainConfig(NodeList chainList){
		HandlerChainConfig[] chains = new HandlerChainConfig[chainList.getLength()];    			
		for(int j = 0; j < chainList.getLength(); j++){
			Element chainEle = (Element)chainList.item(j);
			HandlerChainConfig chainConfig = new HandlerChainConfig();
			String chainName = chainEle.getAttribute("name");
			chainConfig.setName(chainName);    				
			
			NodeList handlerList = chainEle.getElementsByTagName("handler");
			String[] handlers = new String[handlerList.getLength()];
			for(int k = 0; k < handlerList.getLength(); k++){
				Element handlerEle = (Element)handlerList.item(k);
				String className = handlerEle.getAttribute("class-name");
				handlers[k] = className;
			}
			chainConfig.setHandlers(handlers);
			chains[j] = chainConfig;
		}
		return chains;
    }
    
    private static RoleConfig[] parseRoleConfig(NodeList roleList) throws WSGenException{
    	RoleConfig[] roles = new RoleConfig[roleList.getLength()];
    	Element roleEle = null;   
    	
    	for(int i = 0; (roleEle = (Element)roleList.item(i)) != null; i++){
    		String roleName = roleEle.getAttribute("name");
    		RoleConfig roleConfig = new RoleConfig(roleName);
    		
    		NodeList userList = roleEle.getElementsByTagName("user");
    		String[] users = new String[userList.getLength()];
    		
    		Element userEle;
    		for(int j = 0; (userEle = (Element)userList.item(j)) != null; j++){
    			if(userEle.getFirstChild() == null)
    				throw new WSGenException(sm.get("buildConfig.item.null", "role.user"));
    			String user = ((Text)userEle.getFirstChild()).getData();
    			users[j] = user;
    		}
    		roleConfig.setUsers(users);
    		
    		NodeList groupList = roleEle.getElementsByTagName("group");
    		String[] groups = new String[groupList.getLength()];
    		Element groupEle;
    		for(int j = 0; (groupEle = (Element)groupList.item(j)) != null; j++){
    			if(groupEle.getFirstChild() == null)
    				throw new WSGenException(sm.get("buildConfig.item.null", "role.group"));
    			String group = ((Text)groupEle.getFirstChild()).getData();
    			groups[j] = group;
    		}
    		roleConfig.setGroups(groups);
    		roles[i] = roleConfig;
    	}
    	return roles;
    }

    /**
     * neaten endpoint-config for EndpointConfig.
     */
    private static void neatenEndpointConfig(EndpointConfig[] endpointConfs, EndpointMappingConfig[] mappingConfigs){
    	if(endpointConfs == null || mappingConfigs == null){
    		return;
    	}
    	for(int i = 0; i < endpointConfs.length; i++){
    		EndpointConfig endpointConfig = endpointConfs[i];
    		String endpointName = endpointConfig.getName();
    		int len = 0;
    		for(int j = 0; j < mappingConfigs.length; j++){
    			EndpointMappingConfig mappingConfig = mappingConfigs[j];
    			if(endpointName.equals(mappingConfig.getEndpointName())){
    				endpointConfig.addMappingConfig(mappingConfig);
    				mappingConfig.setEndpointConfig(endpointConfig);
    				len++;
    			}
    		}
    		////add default mapping-config.
    		if(len == 0){
    			EndpointMappingConfig mappingConfig = new EndpointMappingConfig();
    			mappingConfig.setEndpointName(endpointName);
    			mappingConfig.setUrlPattern(endpointName);
    			endpointConfig.addMappingConfig(mappingConfig);
    			mappingConfig.setEndpointConfig(endpointConfig);
    		}
    	}
    }
}
