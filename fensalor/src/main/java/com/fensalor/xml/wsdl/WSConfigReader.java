/*
 * Builds a WebServiceConfig from a WSDL document read with the javax.wsdl reader: the first
 * service's ports become port configs, each binding operation becomes an operation info with
 * parameters, return value and fault names, and part types are resolved against the schemas in the
 * WSDL types section. readWSDL is the entry point; getPortConfig stores the port being built in
 * currPort, and every later type lookup reads and writes that port's TypeInfoRepository, so ports
 * are handled one at a time. Complex types are read one whole schema (one namespace) at a time;
 * member and array element types not yet resolvable are queued in UnkonwnTypeElements and retried
 * after each schema is read. Document style bindings and operations are rejected with an
 * exception. The static helpers resolve namespace prefixes by walking up the DOM.
 */
package com.fensalor.xml.wsdl;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.TypeHelper;
import com.fensalor.xml.rpc.server.ArrayMemberInfo;
import com.fensalor.xml.rpc.server.MemberInfo;
import com.fensalor.xml.rpc.server.ParameterInfo;
import com.fensalor.xml.rpc.server.ReturnInfo;
import com.fensalor.xml.rpc.server.TypeInfoRepository;
import com.fensalor.xml.rpc.server.ValueTypeMemberInfo;
import com.fensalor.xml.rpc.server.WSDLOperationInfo;
import com.fensalor.xml.rpc.server.WSDLTypeInfo;
import com.fensalor.xml.rpc.server.WSPortConfig;
import com.fensalor.xml.rpc.server.WebServiceConfig;
import com.fensalor.xml.soap.Namespace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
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
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WSConfigReader {

    /**
     * The parsed WSDL, set by readWSDL and read by findSchema whenever a schema is looked up.
     */
    private Definition			def;
    /**
     * Port under construction; getTypeInfo and fillTypeInfoRepository reach the repository through
     * it, so getPortConfig must set it before any part type is resolved.
     */
    private WSPortConfig		currPort;
    /**
     * Maps each member info whose type could not be found yet to that type's QName; a null value
     * marks an entry already resolved. It lives as long as the reader and is not cleared between
     * ports or calls.
     */
    private Map					UnkonwnTypeElements = new HashMap();
    private static StringManager sm = 
        StringManager.getManager(WSConfigReader.class);

    // 读取WSDL文件,生成WSConfig对象
    public WebServiceConfig readWSDL(String wsdlURI)
        throws Exception
    {
        WebServiceConfig wsc = null;
		
        def = getDefinition(wsdlURI);
        if (def == null)
            return wsc;
			
        String ns = def.getTargetNamespace();
        Map services = def.getServices();
			
        // A WSDL without any service element is rejected, since ports are only reached through a
        // service.
        if (services.size() <= 0)
            throw new Exception(sm.get("err.readwsdl.documentStyle.service"));
		
        wsc = new WebServiceConfig();
        wsc.setNameSpaceURI(ns);
		
        // Only the first value the services map yields is read; further services are ignored, and
        // which one comes first depends on the map's iteration order.
        Service firstService = (Service)services.values().iterator().next();

        if (firstService == null) {
            throw new Exception(sm.get("err.readwsdl.documentStyle.service"));
        }
        fillServiceConfig(wsc, firstService);	
		
        return wsc;
    }

    // 获取WSDL文件在内存中映射的Definition
    private Definition getDefinition(String wsdlURI)
        throws Exception
    {
        Definition def = null;
		
        try{
            WSDLFactory factory = WSDLFactory.newInstance();
            WSDLReader reader = factory.newWSDLReader();
            // Verbose output is off and documents named in wsdl:import are read as well.
            reader.setFeature("javax.wsdl.verbose", false);
			reader.setFeature("javax.wsdl.importDocuments", true);
			
            // The null context URI means wsdlURI is resolved on its own, not relative to another
            // document.
            def = reader.readWSDL(null, wsdlURI);    
		
        }catch (WSDLException e) {
            throw e;
        }
		
        return def;
    }

    //生成WebServiceConfig
    private void fillServiceConfig(WebServiceConfig wsc, Service service)
        throws Exception
    {
        if (wsc == null || service == null)
            return;
        QName sname = service.getQName();		
        // The service's local name, e.g. "StockService" from {urn:x}StockService, becomes the
        // config name.
        wsc.setName(sname.getLocalPart());
		
        Map ports = service.getPorts();
        Iterator it = ports.values().iterator();
		
        while (it.hasNext()) {
            Port port = (Port) it.next();
            String pname = port.getName();
            // Ports whose names end in HttpGet or HttpPost get no config; every other port is
            // passed to getPortConfig.
            if(pname.endsWith("HttpGet") || pname.endsWith("HttpPost"))
                continue;
            WSPortConfig pc = getPortConfig(port);
            if(pc!=null)
                wsc.addPort(pc);						
        }
    }

    // 生成PortConfig
    private WSPortConfig getPortConfig(Port port)
        throws Exception 
    {
        if (port == null)
            return  null;
		
        WSPortConfig pc = new WSPortConfig();
		// Set before any type lookup below, because the operation, parameter and type readers
		// reach the repository only through currPort.
		currPort = pc;
        pc.setPortName(port.getName());

	
        List plist = port.getExtensibilityElements();
        Iterator it = plist.iterator();
        while (it.hasNext()) {
            ExtensibilityElement ele = (ExtensibilityElement) it.next();
            // Only the first soap:address gives the location; without one the location stays
            // unset.
            if (ele instanceof SOAPAddress) {
                SOAPAddress sa = (SOAPAddress) ele;
                pc.setLocation(sa.getLocationURI());
                break;
            }
        }
				
        Binding bind = port.getBinding();
        PortType ptype = bind.getPortType();
        pc.setWsdlPortType(ptype.getQName().getLocalPart());
	pc.setNameSpace(ptype.getQName().getNamespaceURI());

        String transport = null;
        String operationStyle = null;
        List sbs = bind.getExtensibilityElements();
        Iterator sbindings = sbs.iterator();
        while (sbindings.hasNext()) {
            ExtensibilityElement ele =
                (ExtensibilityElement) sbindings.next();
            // The binding's style is kept as a default for operations that declare none; a
            // document style binding aborts the whole read, naming the binding in the message.
            if (ele instanceof SOAPBinding) {
                SOAPBinding sbind = (SOAPBinding) ele;
                transport = sbind.getTransportURI();
                operationStyle = sbind.getStyle();
                if("document".equals(operationStyle))
                    throw new Exception(sm.get(
                            "err.readwsdl.documentStyle", 
                            bind.getQName().getLocalPart()));
            }
        }
	
        List olist = bind.getBindingOperations();
        Iterator oit = olist.iterator();
        // The array is sized to the binding's operation count; an operation skipped by the null
        // check leaves an empty slot at the end, because i only advances for kept operations.
        WSDLOperationInfo[] ops = new WSDLOperationInfo[olist.size()];
        int i = 0;
        while (oit.hasNext()) {
            BindingOperation bop = (BindingOperation) oit.next();
            Operation op = bop.getOperation();
            WSDLOperationInfo oi =  getOperationConfig(bop, op);
            if(oi == null)
                continue;
	        // The operation's own style wins; the binding style fills in only where soap:operation
	        // gave none, e.g. binding style rpc with an operation lacking a style yields rpc.
	        if(oi.getOperationStyle() == null && operationStyle != null) 
		        oi.setOperationStyle(operationStyle);
            ops[i] = oi; 
	        i++;
        }
        pc.setOperationInfos(ops);
        return pc;
    }

    // 根据operation的binding generate operationConfig对象
    private WSDLOperationInfo getOperationConfig(
        BindingOperation bop,
        Operation        op)
        throws Exception
    {
        // 错误的定义默认该操作无效
        if (bop == null || op == null) 
            return null; 

        // 开始generate
        WSDLOperationInfo opinfo = new WSDLOperationInfo();

        // set operation name
        String opname = bop.getName();
        opinfo.setOperationName(opname);

        // 设置soap相关的定义
        List eles = bop.getExtensibilityElements();
        Iterator it = eles.iterator();
        while (it.hasNext()) {
            ExtensibilityElement ele = 
                (ExtensibilityElement) it.next(); 
            // Only the first soap:operation element counts; it supplies soapAction and style.
            if (!(ele instanceof SOAPOperation))
                continue;
            SOAPOperation sop = (SOAPOperation) ele;
            opinfo.setSoapAction(sop.getSoapActionURI());
            opinfo.setOperationStyle(sop.getStyle());
			// A document style operation aborts the read even when the binding itself declares
			// rpc.
			if(sop.getStyle() != null && sop.getStyle().equals("document"))
				throw new Exception(sm.get(
								"err.readwsdl.documentStyle.operation",
				                opname));
            break;  
        }
  
        // 设置输入body的编码及namespace
        BindingInput   binput = bop.getBindingInput();
        // Namespace, use and encoding style come from the first soap:body of the input only;
        // output body settings are not read.
        List ies = binput.getExtensibilityElements();
        Iterator ineles = ies.iterator();
        while (ineles.hasNext()) {
            ExtensibilityElement ele = 
                (ExtensibilityElement) ineles.next(); 
            if (!(ele instanceof SOAPBody))
                continue;
            SOAPBody sb = (SOAPBody) ele;
            opinfo.setNamespaceURI(sb.getNamespaceURI());
            opinfo.setUse(sb.getUse());
            List styles = sb.getEncodingStyles();
            // With several encoding styles only the first is kept; an empty list leaves the
            // encoding style unset.
            if (styles != null  &&  styles.size() > 0)
                opinfo.setEncodingStyle((String) styles.get(0));
            break;  
        }

        // 获取方法的参数和返回值
        Input  input = op.getInput();
        Output output = op.getOutput();
        Message im = input.getMessage();
        // A one-way operation has no output, so it has no return parts and returns void.
        Message om = output == null ? null : output.getMessage();
        Map iparts = im.getParts();
        Map oparts = om == null ? new HashMap() : om.getParts();

        ArrayList pis = new ArrayList();
        // With parameterOrder, only the listed input parts become parameters, in that order, and
        // names not found among the parts are ignored. Without it, the parts come in the order the
        // message declares them.
        List orders = op.getParameterOrdering();
        // 有顺序则按照顺序读
        if (orders != null) { 
            int orderlen = orders.size();
            for (int k = 0; k < orderlen; k++) {
                String partname = (String) orders.get(k);
                Part   para = (Part) iparts.get(partname);
                if (para != null) {
                    ParameterInfo pi = getParameterInfo(para);
                    if (pi != null)
                        pis.add(pi);
                }
            }
        }else{
            Iterator params = im.getOrderedParts(null).iterator();
            while (params.hasNext()) {
                Part para = (Part) params.next();
                ParameterInfo pi = getParameterInfo(para);
                if (pi != null)
                    pis.add(pi);
            }
        }    
        ParameterInfo [] infos = new ParameterInfo [pis.size()];
        pis.toArray(infos);
        opinfo.setParamInfos(infos);

        // 读取返回参数
        Iterator  returns = oparts.values().iterator();
        // Only the first part the output parts map yields becomes the return value; further parts
        // of a multi-part output message are ignored.
        if (returns.hasNext()) {
            Part ret  = (Part) returns.next(); 
            ReturnInfo  ri = getReturnInfo(ret);
            opinfo.setReturnInfo(ri);    
        }else{ // 无返回
            // No output part means a void return, recorded with Java type "void" and XML type
            // "Void", so a return info is set in both branches.
            ReturnInfo ri = new ReturnInfo();
            WSDLTypeInfo rtype = new WSDLTypeInfo();
            rtype.setJavaTypeName("void");
            rtype.setXmlTypeName("Void");
            ri.setTypeInfo(rtype);
            opinfo.setReturnInfo(ri);
        }

        //读取异常信息
        Map fs = op.getFaults();	
        Iterator faults=fs.values().iterator();	
        ArrayList exceptions=new ArrayList();	
        while(faults.hasNext()) {
            Fault fault = (Fault)faults.next();
            Message mes = fault.getMessage();

            // The fault message's local name is used both as the exception name and as the part
            // name to look up. Its type is looked up as the parameter and return types are, which
            // reads its schema if needed, and is marked "exception".
            String name =mes.getQName().getLocalPart();		
            exceptions.add(name);
						
            //  exception定义在type中	
            Part part = mes.getPart(name);

            // Parts defined by element instead of type have a null type name and are not looked
            // up.
            if (part != null && part.getTypeName() != null) {
                WSDLTypeInfo typeInfo = getTypeInfo(part.getTypeName());
                if (typeInfo != null)
                    typeInfo.setXmlTypeName("exception");
            }
        }	
        String[] exceptionNames=new String[exceptions.size()];	
        exceptions.toArray(exceptionNames);	
		opinfo.setExceptions(exceptionNames);

        return opinfo;
    }

    // 获取方法参数信息
    private ParameterInfo getParameterInfo(Part part)
    {
        if (part == null) 
            return null;
        ParameterInfo pinfo = new ParameterInfo(); 
        pinfo.setName(part.getName());
        // Only parts with a type name get type info, via getTypeInfo, which may read a whole
        // schema; an element-based part or an unresolvable type leaves the type info unset.
        QName rname = part.getTypeName();
        if (rname != null) {
            WSDLTypeInfo ti = getTypeInfo(rname);
            if (ti != null)
                pinfo.setTypeInfo(ti);
        }
        return pinfo;
    }

    // 获取方法返回值信息
    private ReturnInfo getReturnInfo(Part part)
    {
        if (part == null) 
            return null;
        ReturnInfo tinfo = new ReturnInfo();
        tinfo.setName(part.getName());
        // Same lookup as getParameterInfo; the name is the output part's name.
        QName rname = part.getTypeName();
        WSDLTypeInfo ti;
        if (rname != null) {
            ti = getTypeInfo(rname);
            if (ti != null)
                tinfo.setTypeInfo(ti);
        }
        return tinfo;
    }

    // 根据QName获取相关变量的信息
    private WSDLTypeInfo getTypeInfo(QName qname) 
    {
        // Lookups from parts allow filling, so an unseen namespace causes its schema to be read.
        return getTypeInfo(qname, true);
    }

    /**
     * Resolves a type QName in steps: built-in simple type by local name, then the current port's
     * repository, then, only when toFill is true, reading the namespace's schema and looking
     * again. getComplexType and getMemberInfo pass false while a schema is being read, so a
     * missing type returns null there and the caller queues it instead of starting another fill.
     */
    private WSDLTypeInfo getTypeInfo(QName qname, boolean toFill) 
    {
        WSDLTypeInfo type = null;
         // 先判断是否是简单类型
        String xmlType = TypeHelper.isSupportByXML2(qname.getLocalPart());
        if (xmlType != null) {
            type = new WSDLTypeInfo();
            type.setXmlTypeName(xmlType);
            String javatype = TypeHelper.getJavaSimpleType(xmlType);
            if(javatype != null)
                type.setJavaTypeName(javatype);
            return type;
        }

        TypeInfoRepository tir = currPort.getRepository();
        // With no repository yet, a fill runs even when toFill is false; it creates the repository
        // and reads the schema of qname's namespace.
        if(tir == null) {
            fillTypeInfoRepository(qname);
            tir = currPort.getRepository();
        }
        type = tir.get(qname);
        if(!toFill)
            return type;
        // After a fill the lookup is repeated; a name whose namespace was already read, or whose
        // schema is not in the WSDL, still gives null.
        if(type == null)
            fillTypeInfoRepository(qname);
        type = tir.get(qname);

        return type;      	
    }

    /**
     * Reads every complexType of qname's namespace into the current port's repository, keyed by
     * that namespace and the type's name attribute, then retries the queued unknown types.
     */
    private void fillTypeInfoRepository(QName qname)
    {
        TypeInfoRepository repository = currPort.getRepository();	
        if (repository == null) {
            repository = new TypeInfoRepository();
            currPort.setRepository(repository);
	    }

        //如果repository中有该qname中的namespace，返回；否则继续
	repository.classObjectConfigured(false);
	String space = qname.getNamespaceURI();

        // When includeNamespace reports the namespace, nothing is read, so the schema of that
        // namespace is not scanned a second time.
        if (repository.includeNamespace(space)) {
     	   return;
		}
	Element sche = findSchema(space);
	//无此schema定义
	if (sche == null) {
        	return;
	}
		  
	// getElementsByTagNameNS returns all descendant complexType elements in document order, nested
	// anonymous ones included; those have no name attribute and are stored under an empty local
	// name.
	NodeList nl = sche.getElementsByTagNameNS(
            "http://www.w3.org/2001/XMLSchema",
            "complexType");
	int len = nl.getLength();
	for (int i=0; i<len; i++) {
        	Node typeNode = nl.item(i);
                Element typeEle = (Element) typeNode;
                String typename =typeEle.getAttribute("name");
                WSDLTypeInfo ti = getComplexType(typeEle);
		if (ti != null) {
        	        repository.put(
                            new QName(qname.getNamespaceURI(), typename),
                            ti);
		}
	}
//处理unknownType
	processUnknownTypeElements();
    }

	//找到指定的schema element
    private Element findSchema(String namespace)
    {
        // Scans the types section for a schema element whose targetNamespace equals namespace;
        // only UnknownExtensibilityElement entries are checked, the first match wins, and any
        // exception is printed and treated as not found.
        try {
            Types  tps = def.getTypes();
            if (tps == null)
                return null;
          
            List tls = tps.getExtensibilityElements();
            Iterator  it = tls.iterator();
            while (it.hasNext()) {
                ExtensibilityElement ee = (ExtensibilityElement) it.next();
                if (ee instanceof UnknownExtensibilityElement) {
                    UnknownExtensibilityElement ue = (UnknownExtensibilityElement)ee;
                    Element     ele = ue.getElement();
                    String tag = ele.getTagName();
                    // lastIndexOf returns -1 for an unprefixed tag, so substring(0) keeps the
                    // whole name and both "xsd:schema" and "schema" match.
                    int p = tag.lastIndexOf(':'); 
                    tag = tag.substring(p + 1);

                    // A schema without targetNamespace gives an empty string, which matches only
                    // an empty namespace argument.
                    String target = ele.getAttribute("targetNamespace");

                    if (tag.equals("schema") && target.equals(namespace))
                        return ele;
              }
            }
        }catch (Exception e) {
	    e.printStackTrace();
	}
        return null;
    }

     // 根据typeElement的定义生成对应的typeinfo对象
    private WSDLTypeInfo getComplexType(Element typeEle)
    {
        // Builds a type info from a complexType: a sequence or all makes a struct whose members
        // are its elements, a complexContent restriction of an ...Array base makes an array with
        // one element-type member, any other complexContent gives null, and a type with neither
        // gets only its name and namespace.
        if (typeEle == null)
            return null;
	    WSDLTypeInfo info = new WSDLTypeInfo();
		  
        String name = typeEle.getAttribute("name");
        
        Namespace tns = findTargetNamespace(typeEle);
        info.setJavaTypeName(name);
        info.setNamespace(tns);
	
        //获得所有的sequence和complexContent
	NodeList nl = typeEle.getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema",
                                                     "sequence");
	NodeList nl2 = typeEle.getElementsByTagNameNS(
            "http://www.w3.org/2001/XMLSchema",
            "complexContent");
	// Sequence and all are searched among all descendants and checked first, so a sequence inside
	// a complexContent extension also makes the type a struct.
	if (nl.getLength() == 0) {      //没有sequence时查找all
         	nl = typeEle.getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema", "all");
        }

        if(nl.getLength() > 0) { // 如果是bean则向下进行
        	Element sequen = (Element) nl.item(0);
        		info.setXmlTypeName("struct");
        		// Every element descendant of the first sequence, nested ones included, becomes a
        		// member in document order.
        		NodeList eles = sequen.getElementsByTagNameNS(
                        "http://www.w3.org/2001/XMLSchema",
                        "element");
			for (int i = 0; i < eles.getLength(); i++) {
                Element  mem = (Element) eles.item(i);
                MemberInfo minfo = getMemberInfo(mem);
                if (minfo != null)
                    info.addMemberInfo(minfo);
            }
	} else if (nl2.getLength() > 0) { // 如果是array则数组进行
                Element content = (Element) nl2.item(0);
                NodeList resc_s = content.getElementsByTagNameNS(
                    "http://www.w3.org/2001/XMLSchema",
                    "restriction");
                if (resc_s.getLength() <= 0)
                    return null;
                Element resc = (Element) resc_s.item(0);
                String basetype = resc.getAttribute("base");
                if (basetype == null)
                    return null;
                // E.g. base="soapenc:Array" passes; any other base makes the whole type null.
                if (!basetype.endsWith("Array")) //不是数组
                    return null;
                info.setXmlTypeName("array");

                NodeList attrs = resc.getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema","attribute");
                if (attrs.getLength() <= 0)
                    return null;
                Element Arrayattr = (Element) attrs.item(0);
                // The arrayType attribute lives in the WSDL namespace; e.g.
                // wsdl:arrayType="xsd:string[]" first sets the Java name to "string[]".
                String aname = Arrayattr.getAttributeNS(
                    "http://schemas.xmlsoap.org/wsdl/", 
                    "arrayType");
                int i = aname.indexOf(":");
                info.setJavaTypeName(aname.substring(i+1));

				ArrayMemberInfo ami = new ArrayMemberInfo(); 
                // getQName turns "tns:Item[]" into the QName with the URI bound to tns and local
                // part "Item". If that type is already known, the Java name becomes its Java name
                // plus "[]"; otherwise the member is queued and the name keeps the arrayType text
                // after the colon.
                QName typename = getQName(Arrayattr,aname);
				WSDLTypeInfo type = getTypeInfo(typename,false);
				if(type != null) {
                    ami.setTypeInfo(type);
					info.setJavaTypeName(type.getJavaTypeName()+"[]");
				}
				else {
     				UnkonwnTypeElements.put(ami,typename);
				}
                info.addMemberInfo(ami);
		}	
		return info;
	}

    /**
     * Creates a value-type member from an xsd:element, using its name attribute and resolving its
     * type attribute without reading further schemas; an unresolved type queues the member for
     * processUnknownTypeElements.
     */
    private MemberInfo getMemberInfo(Element mem)
    {
        if (mem == null)
            return null; 
        MemberInfo minfo = new ValueTypeMemberInfo();
        String name   = mem.getAttribute("name");
        String type =mem.getAttribute("type");
        if ((name != null) && !"".equals(name))
            minfo.setName(name);
        // get the type info of the member

        QName memQname = getQName(mem, type);
        WSDLTypeInfo typeinfo = getTypeInfo(memQname, false);
        if (type != null && typeinfo != null)
            minfo.setTypeInfo(typeinfo);
        else {
            UnkonwnTypeElements.put(minfo,memQname);
        }
        return minfo;
     }

	/**
	 * Splits a type reference at the first colon, cuts any array suffix starting at '[', and
	 * resolves the prefix from ele upward. E.g. "xsd:int" gives prefix "xsd" and local part "int";
	 * "Item" with no colon gives prefix "", which looks up the default xmlns declaration.
	 */
	private QName getQName(Element ele,String typeString) 
	{
		String prefix = ""; 
		String type ="";
		int i = typeString.indexOf(":");
		prefix = typeString.substring(0,i<0? 0:i);
		type = typeString.substring(i+1);
		i = type.indexOf("[");
		// A '[' at index 0 is not cut, since only i > 0 trims.
		type = ( i > 0 ? type.substring(0,i):type);
		// An undeclared prefix falls back to Namespace("xsd", ""), and the QName takes the URI of
		// that fallback.
		Namespace ns = findNamespaceByPrefix(ele,prefix);
		return new QName(ns.getURI(),type);

	}

	//对于未知的类型，在complexType分析之后重新获取其类型信息
	 private void processUnknownTypeElements() 
		{
				// A copy is iterated, because a lookup may read another schema and queue its members.
				Iterator it = new ArrayList(UnkonwnTypeElements.keySet()).iterator();
				// Each pending member is looked up with filling allowed, so a type from another
				// namespace makes that schema be read, which can run this method again nested;
				// members still unresolved stay queued for the next fill.
				while(it.hasNext()) {
				    MemberInfo minfo = (MemberInfo)it.next();
				    QName name = (QName)UnkonwnTypeElements .get(minfo);
				    if(name == null)
						continue;
				    WSDLTypeInfo type = getTypeInfo(name);
       				if(type != null) {
						minfo.setTypeInfo(type);
						// Entries are set to null instead of removed: a null value marks the member
						// as already resolved.
						UnkonwnTypeElements .put(minfo,null);
					}	
				}
		} 
	
        //找到元素最近的一个父元素的TargetNameSpace
	public  static  Namespace findTargetNamespace(Element ele)  
	{
		// Walks up from the parent of ele to the first ancestor with a non-empty targetNamespace,
		// then looks up the prefix bound to that URI starting at ele. E.g. a complexType inside
		// <xsd:schema targetNamespace="urn:x"> under a root declaring xmlns:tns="urn:x" gives
		// Namespace("tns", "urn:x").
		Element current = ele;
		Element par = null;
		Node node = null;

		do {
			node  = current.getParentNode();
			// The walk ends at the document node, which is not an Element.
			if(!(node instanceof Element)) {
				break;		
			}
            par = (Element)node;
			
			String tns = par.getAttribute("targetNamespace");
	        if (tns == null || tns.equals(""))  {
                current = par;
            }else {
                return findPrefixByNamespace(ele,tns);
            }
		}while(node!=null);

        // With no targetNamespace on any ancestor, the XML Schema namespace with prefix xsd is
        // returned.
        return new Namespace("xsd","http://www.w3.org/2001/XMLSchema");
	}

       //找到该ns对应的最近的一个父元素的namespace
	public static  Namespace findNamespaceByPrefix(Element ele, String prefix) 
	{
		// Unlike findTargetNamespace, the search starts at ele itself, so a declaration on the
		// element being read counts; the nearest non-empty declaration wins, so an inner
		// redeclaration shadows an outer one.
		Element current = ele;
		Element par = null;
		Node node;
        node = current;
        //遍历父节点
		do {
			if(!(node instanceof Element))
                break;		
            par = (Element)node;
            // The empty prefix looks for the default declaration xmlns; any other looks for
            // xmlns:prefix.
            String tns = par.getAttribute(prefix.equals("") ? "xmlns" : "xmlns:"+prefix);
            if (tns != null && !tns.equals("")) {
				return new Namespace(prefix,tns);
			}
            current = par;
            node  = current.getParentNode();
    	}while(node!=null);
        //没有找到，使用默认的结果
        return new Namespace("xsd","");
	}

       //找到该namespace对应的最近的一个父元素的prefix。
	public  static  Namespace findPrefixByNamespace(Element ele, String namespace) 
	{
		// Searches from ele upward for the nearest element with an xmlns attribute whose value
		// equals namespace; within one element attributes are tried in the attribute map's order,
		// and the first match leaves both loops through the outer label.
		Element par = ele;

		Node node = null;

		String tempName = null;

        outer:do{
            //从par得到所有的属性，并取里面固定前缀的属性，并获得和namespace的prefix
            NamedNodeMap attributes = par.getAttributes();
            for(int i = 0 ; i < attributes.getLength() ;i++) {
                Node attr  = attributes.item(i);
                tempName = attr.getNodeName();
                String tempSpace;
                // Both the default xmlns and prefixed xmlns:p attributes are compared.
                if(tempName.startsWith("xmlns")) {
                    tempSpace = par.getAttribute(tempName);
                    if(tempSpace.equals(namespace))
                        break outer;
                }
                // Reset after each non-matching attribute, so tempName is non-null after the loops
                // only when a match was found.
                tempName = null;
			}
            if(tempName != null)
               break;
            //没有找到，继续向上传播
            node  = par.getParentNode();
            if(!(node instanceof Element))
                break outer;
            par = (Element)node;
		}while(node!=null);

		if(tempName != null) {
            // Removing the first "xmlns:" turns "xmlns:tns" into "tns"; a match on the default
            // declaration leaves the prefix as "xmlns".
            tempName =  tempName.replaceFirst("xmlns:","");
			return new Namespace(tempName,namespace);
		}
        // No declaration for the URI gives Namespace("xsd", ""), without the searched URI.
        return new Namespace("xsd","");
	}

}
