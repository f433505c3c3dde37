/*
 * Builds a WSDL 1.1 description of a configured web service with the javax.wsdl API and writes it
 * to an output stream. writeWSDL sets up the writer and extension registry. makeDefinition then
 * declares namespaces, adds an XML Schema types section built from each port's type repository,
 * and adds one service holding a port, port type and SOAP rpc binding for each configured port.
 * The fields def, doc, extReg and wsdlWriter are set during writeWSDL and read by every private
 * builder, so those builders only work after writeWSDL has started. currentPort is set per port in
 * makeServices and read by the operation, message and fault builders, so they must run inside that
 * loop. Concurrent calls on one instance would overwrite each other's fields.
 */
package com.fensalor.xml.wsdl;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.TypeHelper;
import com.fensalor.xml.rpc.server.ArrayMemberInfo;
import com.fensalor.xml.rpc.server.ElementInfo;
import com.fensalor.xml.rpc.server.MemberInfo;
import com.fensalor.xml.rpc.server.ParameterInfo;
import com.fensalor.xml.rpc.server.ReturnInfo;
import com.fensalor.xml.rpc.server.TypeInfoRepository;
import com.fensalor.xml.rpc.server.WSDLOperationInfo;
import com.fensalor.xml.rpc.server.WSDLTypeInfo;
import com.fensalor.xml.rpc.server.WSPortConfig;
import com.fensalor.xml.rpc.server.WebServiceConfig;
import com.fensalor.xml.rpc.tools.wsgen.WSDLNamingConvention;
import com.fensalor.xml.soap.Namespace;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingFault;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Fault;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.Types;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPFault;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLWriter;
import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WSConfigWriter {

    private WSDLWriter wsdlWriter = null;
    /**
     * DOM document obtained from the writer for the current definition; used as the factory for
     * the hand-built schema elements.
     */
    private Document doc = null;
    private Definition def = null;
    private ExtensionRegistry extReg = null;
    /**
     * Port being processed by makeServices; message and fault builders read its name and type
     * repository.
     */
    private WSPortConfig currentPort = null;

    /**
     * Any exception is printed and then rethrown unchanged. wsdlWriter and extReg must be assigned
     * before makeDefinition, because it calls wsdlWriter.getDocument and extReg.createExtension.
     */
    public void writeWSDL(WebServiceConfig config, OutputStream sink)
	throws Exception {
	try {
	    WSDLFactory factory = WSDLFactory.newInstance();
	    wsdlWriter = factory.newWSDLWriter();
	    extReg = factory.newPopulatedExtensionRegistry();
	    Definition def = makeDefinition(config);
	    wsdlWriter.writeWSDL(def, sink);
	} catch (Exception e) {
	    e.printStackTrace();
	    throw e;
	}
    }

    /**
     * Replaces the def field with a fresh definition and takes doc from the writer for it. If the
     * service namespace is null, no tns prefix or target namespace is set, and later names built
     * from getTargetNamespace() carry a null namespace.
     */
    private Definition makeDefinition(WebServiceConfig config)
	throws Exception {
	WSDLFactory factory = WSDLFactory.newInstance();
	def = factory.newDefinition();
	doc = wsdlWriter.getDocument(def);
	String tns = config.getNameSpaceURI();
	if (tns != null) {
	    def.addNamespace("tns", tns);
	    def.setTargetNamespace(tns);
	}
	def.addNamespace("soap", "http://schemas.xmlsoap.org/wsdl/soap/");
	def.addNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
	def.addNamespace("soap-enc", "http://schemas.xmlsoap.org/soap/encoding/");
	def.addNamespace("xsd", "http://www.w3.org/2001/XMLSchema");
	makeTypes(config);
	makeServices(config);
	return def;
    }

    /**
     * Creates the single types section, then adds one schema per port whose repository is
     * non-null; makeSchema itself skips empty repositories.
     */
    private void makeTypes(WebServiceConfig config)
	throws Exception{
	Types tps = def.createTypes();
	def.setTypes(tps);
	Map ports = config.getPorts();
	for (Iterator it = ports.values().iterator(); it.hasNext();) {
	    WSPortConfig currPort = (WSPortConfig) it.next();
	    TypeInfoRepository repository = currPort.getRepository();
	    if (repository != null) 
		makeSchema(repository);
	}
    }
    
    /**
     * One service, named by the config's name in its namespace; ports are added in the iteration
     * order of the ports map's values.
     */
    private void makeServices(WebServiceConfig config)
	throws Exception {
	Service s = def.createService();
	s.setQName(new QName(config.getNameSpaceURI(), config.getName()));
	def.addService(s);
	Map ports = config.getPorts();
	for (Iterator it = ports.values().iterator(); it.hasNext();) {
	    currentPort = (WSPortConfig) it.next();
	    Port port = makePort(currentPort);
	    if (port != null)
		s.addPort(port);
	}
    }

    /**
     * Adds a soap:address with the port's location, and registers both the port type and the
     * binding on the definition. Example: port "Calc" yields port type "Calc_Type" and binding
     * "CalcBinding".
     */
    private Port makePort(WSPortConfig config)
	throws Exception {
	Port port = def.createPort();
	port.setName(config.getPortName());
	QName saName = new QName("http://schemas.xmlsoap.org/wsdl/soap/",
				 "address");
	SOAPAddress address = (SOAPAddress) 
	    extReg.createExtension(Port.class, saName);
	address.setLocationURI(config.getLocation());
	port.addExtensibilityElement(address);
	PortType pt = makePortType(config);
	def.addPortType(pt);
	Binding bind = makeBinding(config, pt);
	port.setBinding(bind);
	def.addBinding(bind);
	return port;
    }

    /**
     * The binding is rpc style over the SOAP HTTP transport. Each binding operation looks up its
     * operation in pt by name, so pt must already hold the operations that makePortType added.
     */
    private Binding makeBinding(WSPortConfig config, PortType pt)
	throws Exception {
	Binding bind = def.createBinding();
	bind.setUndefined(false);
	bind.setPortType(pt);
	bind.setQName(new QName(def.getTargetNamespace(),
				config.getPortName() + "Binding"));
	QName sbName = new QName(WSDLConstants.SOAP_SCHEMA, "binding");
	SOAPBinding sBinding = (SOAPBinding) 
	    extReg.createExtension(Binding.class, sbName);
	sBinding.setTransportURI(WSDLConstants.SOAP_TRANSPORT);
	sBinding.setStyle("rpc");
	bind.addExtensibilityElement(sBinding);
	WSDLOperationInfo[] opers = config.getOperationInfos();
	for (int i = 0; i < opers.length; i++) {
	    BindingOperation bo = makeBindingOperation(opers[i], pt);
	    bind.addBindingOperation(bo);
	}
	return bind;
    }

    private PortType makePortType(WSPortConfig config)
	throws Exception {
	PortType pType = def.createPortType();
	pType.setUndefined(false);
	pType.setQName(new QName(def.getTargetNamespace(),
				 config.getPortName() + "_Type"));
	WSDLOperationInfo[] opers = config.getOperationInfos();
	for (int i = 0; i < opers.length; i++) {
	    Operation oper = makeOperation(opers[i]);
	    pType.addOperation(oper);
	}
	return pType;
    }

    /**
     * The operation is named by its SOAP action string. parameterOrder is set only when there are
     * two or more parameters. Each declared exception's Java class name is mapped to a QName
     * through the current port's repository, and that QName's local part names both the fault and
     * its message.
     */
    private Operation makeOperation(WSDLOperationInfo info) {
	Operation op = def.createOperation();
	String action = info.getSoapAction();
	op.setUndefined(false);
	op.setName(action);
	ParameterInfo[] params = info.getParamInfos();
	if (params.length > 1) {
	    ArrayList order = new ArrayList();
	    for (int i = 0; i < params.length; i++) {
		order.add(params[i].getName());
	    }
	    op.setParameterOrdering(order);
	}
	Input input = def.createInput();
	Message inputmes = makeInputMessage(info);
	def.addMessage(inputmes);
	input.setMessage(inputmes);
	op.setInput(input);
	Output output = def.createOutput();
	Message outputmes = makeOutputMessage(info);
	def.addMessage(outputmes);
	output.setMessage(outputmes);
	op.setOutput(output);
	String[] exceps = info.getExceptions();
	for (int k = 0; k < exceps.length; k++) {
	    Fault fault = def.createFault();
	    QName typename = currentPort.getRepository().findQName4JavaType(exceps[k]);
	    fault.setName(typename.getLocalPart());
	    Message faultmes = makeFaultMessage(typename);
	    def.addMessage(faultmes);
	    fault.setMessage(faultmes);
	    op.addFault(fault);
	}
	return op;
    }

    /**
     * Returns an already registered message of the same name, so operations throwing the same
     * exception share one message. Example: an exception QName with local part "MyFault" gives
     * message tns:MyFault with one part "MyFault" typed by that QName.
     */
    private Message makeFaultMessage(QName typename) {
	Message mes = def.createMessage();
	mes.setUndefined(false);
	QName myname = new QName(def.getTargetNamespace(), typename.getLocalPart());
	Message existing = def.getMessage(myname);
	if (existing != null) 
	    return existing;
	else 
	    mes.setQName(myname);
	Part part = def.createPart();
	part.setName(typename.getLocalPart());
	part.setTypeName(typename);
	mes.addPart(part);
	return mes;
    }

    /**
     * Message name is port name, action and "_Request" joined by underscores, e.g.
     * "Calc_add_Request". Parameters whose type resolves to null (Void, or a complex type without
     * a namespace) get no part.
     */
    private Message makeInputMessage(WSDLOperationInfo info) {
	Message mes = def.createMessage();
	String action = info.getSoapAction();
	String portName = currentPort.getPortName();
	mes.setUndefined(false);
	mes.setQName(new QName(def.getTargetNamespace(),
			portName + "_" + action + "_Request"));
	ParameterInfo[] params = info.getParamInfos();
	for (int i = 0; i < params.length; i++) {
	    Part part = def.createPart();
	    part.setName(params[i].getName());
	    QName typename = getElementTypeQName(params[i]);
	    if (typename != null) {
		part.setTypeName(typename);
		mes.addPart(part);
	    }
	}
	return mes;
    }

    /**
     * Resolves the XML type QName for a parameter or return value. Array, struct and exception
     * types map through the repository by Java type name, but only when they have a namespace;
     * otherwise the result is null. "Void" gives null. Every other XML type is placed in the XML
     * Schema namespace under its TypeHelper short name. A null element also gives null.
     */
    private QName getElementTypeQName(ElementInfo ele) {
	QName typename = null;
	if (ele == null)
	    return typename;
	WSDLTypeInfo type = (WSDLTypeInfo)ele.getTypeInfo();
	Namespace ns = type.getNamespace();
	String xmltype = type.getXmlTypeName();
	if (xmltype.equals("array") || xmltype.equals("struct") || xmltype.equals("exception")) {
	    if (ns != null)
		typename = currentPort.getRepository().findQName4JavaType(type.getJavaTypeName());
	} else if (xmltype.equals("Void")) {
	    return typename;
	} else
	    typename = new QName(WSDLConstants.XML_SCHEMA, 
				 TypeHelper.getXmlShortName(xmltype));
	return typename;
    }
    
    /**
     * Named with "_Response"; a return type that resolves to null, such as Void, leaves the
     * message with no parts.
     */
    private Message makeOutputMessage(WSDLOperationInfo info) {
	Message mes = def.createMessage();
	String action = info.getSoapAction();
	String portName = currentPort.getPortName();
	mes.setUndefined(false);
	mes.setQName(new QName(def.getTargetNamespace(),
			       portName + "_" + action + "_Response"));
	ReturnInfo ri = info.getReturnInfo();
	Part part = def.createPart();
	part.setName(ri.getName());
	QName typename = getElementTypeQName(ri);
	if (typename == null)
	    return mes;
	part.setTypeName(typename);
	mes.addPart(part);
	return mes;
    }

    /**
     * getOperation with null input and output names matches the port type operation by name alone.
     * soap:operation takes its style and action from the operation info.
     */
    private BindingOperation makeBindingOperation(WSDLOperationInfo info,
					    PortType pt)
	throws Exception {
	BindingOperation bop = def.createBindingOperation();
	String action = info.getSoapAction();
	bop.setName(action);
	Operation op = pt.getOperation(action, null, null);
	if (op != null)
	    bop.setOperation(op);
	QName soName = new QName(WSDLConstants.SOAP_SCHEMA, "operation");
	SOAPOperation so = (SOAPOperation) 
	    extReg.createExtension(BindingOperation.class, soName);
	so.setStyle(info.getOperationStyle());
	so.setSoapActionURI(info.getSoapAction());
	bop.addExtensibilityElement(so);
	// Input and output soap:body both take the use, encoding style and namespace from the
	// operation info, each with its own encoding style list.
	BindingInput input = def.createBindingInput();
	QName inbodyName = new QName(WSDLConstants.SOAP_SCHEMA, "body");
	SOAPBody inbody = (SOAPBody) 
	    extReg.createExtension(BindingInput.class, inbodyName);
	inbody.setUse(info.getUse());
	ArrayList es = new ArrayList();
	es.add(info.getEncodingStyle());
	inbody.setEncodingStyles(es);
	inbody.setNamespaceURI(info.getNamespaceURI());
	input.addExtensibilityElement(inbody);
	bop.setBindingInput(input);
	BindingOutput output = def.createBindingOutput();
	QName outbodyName = new QName(WSDLConstants.SOAP_SCHEMA, "body");
	SOAPBody outbody = (SOAPBody) 
	    extReg.createExtension(BindingOutput.class, outbodyName);
	outbody.setUse(info.getUse());
	ArrayList es2 = new ArrayList();
	es2.add(info.getEncodingStyle());
	outbody.setEncodingStyles(es2);
	outbody.setNamespaceURI(info.getNamespaceURI());
	output.addExtensibilityElement(outbody);
	bop.setBindingOutput(output);

	// Each exception gets a binding fault and a soap:fault named by the same repository local part
	// that makeOperation used for the port type fault.
	String[] exceps = info.getExceptions();
	for (int k = 0; k < exceps.length; k++) {
	    BindingFault fault = def.createBindingFault();
	    QName typename = currentPort.getRepository().findQName4JavaType(exceps[k]);
	    fault.setName(typename.getLocalPart());
	    QName faultbodyName = new QName(WSDLConstants.SOAP_SCHEMA, "fault");
	    SOAPFault faultbody = (SOAPFault) 
		extReg.createExtension(BindingFault.class, faultbodyName);
	    faultbody.setName(typename.getLocalPart());
	    faultbody.setUse(info.getUse());
	    ArrayList es3 = new ArrayList();
	    es3.add(info.getEncodingStyle());
	    faultbody.setEncodingStyles(es3);
	    faultbody.setNamespaceURI(info.getNamespaceURI());
	    fault.addExtensibilityElement(faultbody);
	    bop.addBindingFault(fault);
	}

	return bop;
    }

    /**
     * Returns without adding a schema when the repository is null or empty, or doc is null. Each
     * type's namespace prefix is declared on the definition. targetNamespace is rewritten for
     * every namespaced type, so the schema ends up with the namespace of the last such type in key
     * order.
     */
    private void makeSchema(TypeInfoRepository repos) throws Exception {
	if (repos == null) 
	    return;
	if (repos.size() <= 0)
	    return;
	Types types = def.getTypes();
	if (doc == null)
	    return;
	UnknownExtensibilityElement schema = new UnknownExtensibilityElement();
	Element schema_ele = doc.createElementNS(WSDLConstants.XML_SCHEMA, "schema");
	schema_ele.setAttribute("xmlns", WSDLConstants.XML_SCHEMA);
	schema_ele.setAttribute("xmlns:wsdl", WSDLConstants.WSDL_SCHEMA);
	schema.setElement(schema_ele);
	types.addExtensibilityElement(schema);
	for (Iterator it = repos.getAllKeys(); it.hasNext();) {
	    QName qname = (QName) it.next();
	    WSDLTypeInfo info = repos.get(qname);
	    Namespace ns = info.getNamespace();
	    if (ns != null) {
		def.addNamespace(ns.getPrefix(), ns.getURI());
		schema_ele.setAttribute("targetNamespace", ns.getURI());
	    }
	    addSchemaType(schema_ele, qname, info);
	}
    }

    /**
     * Only array, struct and exception types produce a complexType; other kinds return without
     * adding anything.
     */
    private void addSchemaType(Element schema_ele, QName qname, WSDLTypeInfo info)
	throws Exception {
	String xmltype = info.getXmlTypeName();
	if (!(xmltype.equals("array") || xmltype.equals("struct") || xmltype.equals("exception"))) 
	    return;
	if (doc == null)
	    return;
	Element complex = doc.createElementNS(WSDLConstants.XML_SCHEMA, "complexType");
	complex.setAttribute("name", qname.getLocalPart());
	// An array becomes a complexContent restriction of soap-enc:Array. Its element type comes from
	// the first member info, which is cast to ArrayMemberInfo.
	if (xmltype.equals("array")) {
	    Element complexContent = doc.createElementNS(WSDLConstants.XML_SCHEMA, "complexContent");
	    complexContent.setAttribute("mixed", "false");
	    Element restriction = doc.createElementNS(WSDLConstants.XML_SCHEMA, "restriction");			
	    restriction.setAttribute("base", "soap-enc:Array");
	    complexContent.appendChild(restriction);
	    complex.appendChild(complexContent);
	    MemberInfo[] ms = info.getMemberInfos();
	    ArrayMemberInfo ami = (ArrayMemberInfo) ms[0];
	    Element attribute = doc.createElementNS(WSDLConstants.XML_SCHEMA, "attribute");
	    WSDLTypeInfo memtype = (WSDLTypeInfo) ami.getTypeInfo();
	    Namespace ns = memtype.getNamespace();
	    String typestring = memtype.getJavaTypeName();
	    String memxmltype = memtype.getXmlTypeName();
	    // A member without an XML type name stops the whole write with a localized error naming
	    // the array type.
	    if (memxmltype == null) 
		throw new Exception(sm.get("err.write.schematype", 
					   qname.getLocalPart()));
	    // A complex member type with a namespace is written as prefix:generatedName, e.g.
	    // "ns1:<generated name>[]" for prefix ns1.
	    if ((memxmltype.equals("array") || memxmltype.equals("struct") || memxmltype.equals("exception")) && ns != null) {
		//作数组中参数是数组或结构或异常情况处理.
		typestring = ns.getPrefix() + ":" + 
		    WSDLNamingConvention.genXMLTypeName(memtype.getTypeclass());
	    } else {      
		// A Java type name with no XML mapping is kept as the type string unchanged.
		String tempstring = TypeHelper.getXmlTypeByJava(typestring);
		if (tempstring != null)
		    typestring = TypeHelper.getXmlShortName(tempstring);
	    }
	    // "[]" marks a one-dimensional array in the wsdl:arrayType value.
	    typestring += "[]";
	    attribute.setAttribute("wsdl:arrayType", typestring);
	    attribute.setAttribute("ref", "soap-enc:arrayType");
	    restriction.appendChild(attribute);
	} else if (xmltype.equals("struct") || xmltype.equals("exception")) {
	    Element all = doc.createElementNS(WSDLConstants.XML_SCHEMA, "all");
	    complex.appendChild(all);
	    MemberInfo[] ms = info.getMemberInfos();
	    for (int i = 0; i < ms.length; i++) {
		MemberInfo vtmi = ms[i];
		Element ele = doc.createElementNS(WSDLConstants.XML_SCHEMA, "element");
		ele.setAttribute("minOccurs", "1");
		ele.setAttribute("maxOccurs", "1");
		ele.setAttribute("name", vtmi.getName());
		WSDLTypeInfo memtype = (WSDLTypeInfo) vtmi.getTypeInfo();
		Namespace ns = memtype.getNamespace();
		String memxmltype = memtype.getXmlTypeName();
		// The prefix is added only for a non-empty namespace prefix; otherwise the raw XML type
		// name is written.
		if (memxmltype.equals("array") || memxmltype.equals("struct") || memxmltype.equals("exception")) {
		    //可能是复杂类型，需要加上命令空间,否则保持soap编码风格
		    if (ns != null && ns.getPrefix() != null && !ns.getPrefix().equals(""))
			memxmltype = ns.getPrefix() + ":" +
			    WSDLNamingConvention.genXMLTypeName(memtype.getTypeclass());
		}
		ele.setAttribute("type", memxmltype);
		all.appendChild(ele);
	    }
	}
	schema_ele.appendChild(complex);
    }

    /**
     * Source of the localized message used when an array member has no XML type.
     */
    private static final StringManager sm = StringManager.getManager(WSConfigReader.class);
}
