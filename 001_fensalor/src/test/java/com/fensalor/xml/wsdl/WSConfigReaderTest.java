package com.fensalor.xml.wsdl;

import static org.junit.Assert.assertEquals;

import com.fensalor.xml.rpc.server.ParameterInfo;
import com.fensalor.xml.rpc.server.WSPortConfig;
import com.fensalor.xml.rpc.server.WebServiceConfig;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WSConfigReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Without parameterOrder the parameters come in the order the message declares its parts.
	 */
	@Test
	public void parametersFollowTheMessagesPartOrder() throws Exception {
		String body = "<soap:body use=\"encoded\" namespace=\"urn:t\" encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"/>";
		File wsdl = tmp.newFile("t.wsdl");
		FileWriter w = new FileWriter(wsdl);
		w.write("<definitions targetNamespace=\"urn:t\" xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:tns=\"urn:t\""
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<message name=\"in\"><part name=\"b\" type=\"xsd:string\"/><part name=\"a\" type=\"xsd:int\"/>"
				+ "<part name=\"c\" type=\"xsd:boolean\"/></message>"
				+ "<message name=\"out\"><part name=\"return\" type=\"xsd:string\"/></message>"
				+ "<portType name=\"P\"><operation name=\"op\"><input message=\"tns:in\"/><output message=\"tns:out\"/></operation></portType>"
				+ "<binding name=\"B\" type=\"tns:P\"><soap:binding style=\"rpc\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>"
				+ "<operation name=\"op\"><soap:operation soapAction=\"op\"/><input>" + body + "</input><output>" + body + "</output></operation></binding>"
				+ "<service name=\"S\"><port name=\"P_Port\" binding=\"tns:B\"><soap:address location=\"http://127.0.0.1:1/s\"/></port></service>"
				+ "</definitions>");
		w.close();
		WebServiceConfig conf = new WSConfigReader().readWSDL(wsdl.getPath());
		WSPortConfig port = (WSPortConfig) conf.getPorts().values().iterator().next();
		ParameterInfo[] params = port.getOperationInfos()[0].getParamInfos();
		assertEquals(3, params.length);
		assertEquals("b", params[0].getName());
		assertEquals("a", params[1].getName());
		assertEquals("c", params[2].getName());
		assertEquals("java.lang.String", params[0].getTypeInfo().getJavaTypeName());
	}
}
