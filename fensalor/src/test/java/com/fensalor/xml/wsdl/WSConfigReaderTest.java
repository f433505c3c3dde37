/*
 * Writes a small WSDL 1.1 document to a temporary file, reads it with WSConfigReader.readWSDL, and
 * inspects the operation info of its single port. read wraps the pieces each test supplies (types,
 * messages, the port type's operation body and the binding's operation body) in fixed definitions,
 * portType, binding and service elements. orderMember adds an input message whose part has type
 * tns:Order and follows the read result down to the type of Order's first member. The tests cover
 * part order, one-way operations, fault types and member types from another schema or the default
 * namespace.
 */
package com.fensalor.xml.wsdl;

import static org.junit.Assert.assertEquals;

import com.fensalor.xml.rpc.server.ParameterInfo;
import com.fensalor.xml.rpc.server.WSDLTypeInfo;
import com.fensalor.xml.rpc.server.WSPortConfig;

import java.io.File;
import java.io.FileWriter;

import javax.xml.namespace.QName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WSConfigReaderTest {

	/**
	 * Each test gets a new folder, which is removed afterwards, so the fixed file name in read
	 * never collides across tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * An rpc/encoded soap:body in namespace urn:t, used for both the input and the output of the
	 * binding.
	 */
	private static final String BODY = "<soap:body use=\"encoded\" namespace=\"urn:t\" encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"/>";

	/** The operation op with the messages in and out, and its binding. */
	private static final String IN_OUT = "<input message=\"tns:in\"/><output message=\"tns:out\"/>";

	/**
	 * The binding counterpart of IN_OUT; a one-way test passes its own input-only binding instead.
	 */
	private static final String BIND_IN_OUT = "<input>" + BODY + "</input><output>" + BODY + "</output>";

	/**
	 * The out message that IN_OUT refers to; tests using IN_OUT must add it to their messages.
	 */
	private static final String OUT = "<message name=\"out\"><part name=\"return\" type=\"xsd:string\"/></message>";

	/**
	 * Reads a WSDL with these types and messages and one port whose port type and binding hold the
	 * operation op with these contents.
	 */
	private WSPortConfig read(String typesAndMessages, String operation, String binding) throws Exception {
		// newFile fails if the file already exists, so read can be called only once per test.
		File wsdl = tmp.newFile("t.wsdl");
		FileWriter w = new FileWriter(wsdl);
		// tns and the target namespace are both urn:t and b is urn:b; the schemas passed in by the
		// member tests rely on these prefixes.
		w.write("<definitions targetNamespace=\"urn:t\" xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:tns=\"urn:t\" xmlns:b=\"urn:b\""
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ typesAndMessages
				+ "<portType name=\"P\"><operation name=\"op\">" + operation + "</operation></portType>"
				+ "<binding name=\"B\" type=\"tns:P\"><soap:binding style=\"rpc\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>"
				+ "<operation name=\"op\"><soap:operation soapAction=\"op\"/>" + binding + "</operation></binding>"
				+ "<service name=\"S\"><port name=\"P_Port\" binding=\"tns:B\"><soap:address location=\"http://127.0.0.1:1/s\"/></port></service>"
				+ "</definitions>");
		// Closing flushes the text to disk before readWSDL opens the path.
		w.close();
		// The document defines one port, so the first value of the ports map is that port.
		return (WSPortConfig) new WSConfigReader().readWSDL(wsdl.getPath()).getPorts().values().iterator().next();
	}

	/** Reads op(tns:Order) with these schemas and gives the type of Order's first member. */
	private WSDLTypeInfo orderMember(String schemas) throws Exception {
		WSPortConfig port = read("<types>" + schemas + "</types><message name=\"in\"><part name=\"o\" type=\"tns:Order\"/></message>" + OUT,
				IN_OUT, BIND_IN_OUT);
		// First operation, its first parameter o, o's type Order, Order's first member, then that
		// member's type.
		return (WSDLTypeInfo) port.getOperationInfos()[0].getParamInfos()[0].getTypeInfo().getMemberInfos()[0].getTypeInfo();
	}

	/**
	 * Without parameterOrder the parameters come in the order the message declares its parts.
	 */
	@Test
	public void parametersFollowTheMessagesPartOrder() throws Exception {
		// The parts are declared b, a, c, which is not alphabetical, so a sorted result would fail
		// the order checks.
		WSPortConfig port = read("<message name=\"in\"><part name=\"b\" type=\"xsd:string\"/><part name=\"a\" type=\"xsd:int\"/>"
				+ "<part name=\"c\" type=\"xsd:boolean\"/></message>" + OUT, IN_OUT, BIND_IN_OUT);
		ParameterInfo[] params = port.getOperationInfos()[0].getParamInfos();
		assertEquals(3, params.length);
		assertEquals("b", params[0].getName());
		assertEquals("a", params[1].getName());
		assertEquals("c", params[2].getName());
		assertEquals("java.lang.String", params[0].getTypeInfo().getJavaTypeName());
	}

	@Test
	public void oneWayOperationReturnsVoid() throws Exception {
		// The port type and the binding have only an input, so there is no output message to give
		// a return type.
		WSPortConfig port = read("<message name=\"in\"><part name=\"a\" type=\"xsd:int\"/></message>",
				"<input message=\"tns:in\"/>", "<input>" + BODY + "</input>");
		assertEquals("void", port.getOperationInfos()[0].getReturnInfo().getTypeInfo().getJavaTypeName());
	}

	/** The fault's type is read although no parameter or return needs a schema. */
	@Test
	public void faultTypeOfAnOperationWithSimpleTypesOnly() throws Exception {
		WSPortConfig port = read("<types><xsd:schema targetNamespace=\"urn:t\"><xsd:complexType name=\"Err\"><xsd:all>"
				+ "<xsd:element name=\"m\" type=\"xsd:string\"/></xsd:all></xsd:complexType></xsd:schema></types>"
				+ "<message name=\"in\"><part name=\"a\" type=\"xsd:int\"/></message>" + OUT
				+ "<message name=\"Err\"><part name=\"Err\" type=\"tns:Err\"/></message>",
				IN_OUT + "<fault name=\"Err\" message=\"tns:Err\"/>", BIND_IN_OUT);
		assertEquals("Err", port.getOperationInfos()[0].getExceptions()[0]);
		// The repository is keyed by the schema type's QName, and the fault's type is recorded
		// there with the type name exception.
		assertEquals("exception", port.getRepository().get(new QName("urn:t", "Err")).getXmlTypeName());
	}

	/** Item's schema is read while Order's members are resolved, and queues Item's own member. */
	@Test
	public void memberTypeOfAnotherSchema() throws Exception {
		// Order refers twice to b:Item in a second schema, and Item refers to itself through next;
		// the read must still complete and give Item for x.
		WSDLTypeInfo item = orderMember("<xsd:schema targetNamespace=\"urn:t\"><xsd:complexType name=\"Order\"><xsd:all>"
				+ "<xsd:element name=\"x\" type=\"b:Item\"/><xsd:element name=\"y\" type=\"b:Item\"/></xsd:all></xsd:complexType></xsd:schema>"
				+ "<xsd:schema targetNamespace=\"urn:b\"><xsd:complexType name=\"Item\"><xsd:all>"
				+ "<xsd:element name=\"next\" type=\"b:Item\"/></xsd:all></xsd:complexType></xsd:schema>");
		assertEquals("Item", item.getJavaTypeName());
	}

	/** An unprefixed type name is in the default namespace. */
	@Test
	public void memberTypeInTheDefaultNamespace() throws Exception {
		// The default namespace urn:t on the schema makes the unprefixed Item resolve to the Item
		// defined beside Order.
		WSDLTypeInfo item = orderMember("<xsd:schema targetNamespace=\"urn:t\" xmlns=\"urn:t\"><xsd:complexType name=\"Order\"><xsd:all>"
				+ "<xsd:element name=\"x\" type=\"Item\"/></xsd:all></xsd:complexType><xsd:complexType name=\"Item\"><xsd:all>"
				+ "<xsd:element name=\"n\" type=\"xsd:string\"/></xsd:all></xsd:complexType></xsd:schema>");
		assertEquals("Item", item.getJavaTypeName());
	}
}
