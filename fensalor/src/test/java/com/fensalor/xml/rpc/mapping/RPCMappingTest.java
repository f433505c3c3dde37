/*
 * Round-trips RPC messages: Java2XML turns parameters, return values or a thrown object into a
 * SOAP message, SOAPMessageTest.roundTrip passes it through bytes, and XML2Java reads the values
 * back or throws the fault again. TypeBuilder builds the operation infos once from Shop under
 * urn:shop, and the tests look them up by name. Because the array is static, the echo test's
 * retyping of its byte[] parameters stays in place for the rest of the class. The tests cover each
 * parameter type, QName prefixes, void replies, exception classes carried as faults without server
 * stack frames, and messages that do not fit their operation.
 */
package com.fensalor.xml.rpc.mapping;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.xml.rpc.encoding.soapencoding.VoidDecoder;
import com.fensalor.xml.rpc.server.BadArgumentException;
import com.fensalor.xml.rpc.server.ProcedureNotPresentException;
import com.fensalor.xml.rpc.server.WSDLOperationInfo;
import com.fensalor.xml.rpc.server.WSDLTypeInfo;
import com.fensalor.xml.rpc.tools.wsgen.TypeBuilder;
import com.fensalor.xml.soap.SOAPMessageTest;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.junit.Test;

/**
 * The service interface; top level, as its name gives the prefix of the type namespace.
 */
interface Shop extends Remote {
    /**
     * Eighteen parameters; indexes 16 and 17 are the two byte arrays that the echo test retypes as
     * base64Binary and hexBinary.
     */
    RPCMappingTest.Item echo(int i, long l, short s, byte b, float f, double d, boolean z, String str,
              BigDecimal dec, BigInteger big, Date date, Calendar cal, int[] ints,
              RPCMappingTest.Item[] items, RPCMappingTest.Item item, RPCMappingTest.Point point,
              byte[] base64, byte[] hex) throws RemoteException;
    int add(int a, int b) throws RemoteException;
    void ping() throws RemoteException;
    QName name(QName q) throws RemoteException;
}

/**
 * Java2XML builds the messages and XML2Java reads them back, after they went through bytes as
 * they do between client and server. The operation infos come from TypeBuilder, as WSGen and the
 * configured client proxies build them.
 */
public class RPCMappingTest {

    /**
     * Public fields and no accessors, so name and qty come back only if the mapping reads and
     * writes the fields directly.
     */
    public static class Item {
        public String name;
        public int qty;
    }

    /**
     * Private fields behind getters and setters, so this bean is mapped through its properties.
     */
    public static class Point {
        private int x;
        private String label;
        public int getX() { return x; }
        public void setX(int x) { this.x = x; }
        public String getLabel() { return label; }
        public void setLabel(String label) { this.label = label; }
    }

    public static class OutOfStockException extends Exception {
        public OutOfStockException(String msg) { super(msg); }
    }

    /**
     * Built in the static initializer; if TypeBuilder throws here, the class fails to load before
     * any test runs.
     */
    private static final WSDLOperationInfo[] OPERATIONS =
            TypeBuilder.buildOperationInfo(Shop.class, "urn:shop", null);

    /**
     * Linear search by operation name; an unknown name throws IllegalArgumentException carrying
     * the name rather than returning null.
     */
    static WSDLOperationInfo operation(String name) {
        for (int i = 0; i < OPERATIONS.length; i++)
            if (OPERATIONS[i].getOperationName().equals(name))
                return OPERATIONS[i];
        throw new IllegalArgumentException(name);
    }

    static Item item(String name, int qty) {
        Item item = new Item();
        item.name = name;
        item.qty = qty;
        return item;
    }

    /**
     * Item has no equals, so the fields are compared one by one; the cast fails the test if the
     * value read back is not an Item.
     */
    static void assertItem(Item expected, Object actual) {
        assertEquals(expected.name, ((Item) actual).name);
        assertEquals(expected.qty, ((Item) actual).qty);
    }

    @Test
    public void parametersOfEveryTypeAreWrittenAndReadBack() throws Exception {
        WSDLOperationInfo echo = operation("echo");
        // byte[] as a WSDL declares it, as base64Binary or hexBinary rather than an array of bytes
        ((WSDLTypeInfo) echo.getParamInfos()[16].getTypeInfo()).setXmlTypeName("xsd:base64Binary");
        ((WSDLTypeInfo) echo.getParamInfos()[17].getTypeInfo()).setXmlTypeName("xsd:hexBinary");
        // An explicit +08:00 zone and zeroed milliseconds let the test compare exact instants and
        // check that the offset survives the trip.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        cal.set(2004, Calendar.APRIL, 4, 12, 0, 5);
        cal.set(Calendar.MILLISECOND, 0);
        Point point = new Point();
        point.setX(7);
        point.setLabel("p & q");
        // i*7 wraps past 127 when cast to byte, so the data includes negative bytes; 100 bytes
        // span many three-byte base64 groups.
        byte[] bytes = new byte[100];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) (i * 7);
        // Values sit at the indexes of echo's parameters; <, > and & test escaping, 1L<<40 needs
        // more than 32 bits, and -2.25e100 lies outside float range.
        Object[] params = {
            Integer.valueOf(-5), Long.valueOf(1L << 40), Short.valueOf((short) 300), Byte.valueOf((byte) -7),
            Float.valueOf(1.5f), Double.valueOf(-2.25e100), Boolean.TRUE, "a <b> & c",
            new BigDecimal("12.50"), new BigInteger("123456789012345678901234567890"),
            new Date(1081080005000L), cal, new int[] {3, 1, 2}, new Item[] {item("a", 1), item("b", 2)},
            item("box", 4), point, bytes, new byte[] {0, 15, -1, 16},
        };

        SOAPMessage request = new Java2XML().makePatametersToMessage(echo, params);
        Object[] read = new XML2Java().getParametersFromMessagebody(SOAPMessageTest.roundTrip(request), echo);

        assertEquals(params.length, read.length);
        // Indexes 0 to 10 (through the Date) have value equality, so assertEquals suffices; the
        // Calendar, arrays and beans need the checks below.
        for (int i = 0; i < 11; i++)
            assertEquals(params[i], read[i]);
        assertEquals(cal.getTimeInMillis(), ((Calendar) read[11]).getTimeInMillis());
        // 8*3600000 ms is +08:00; the Calendar read back must carry the sender's offset, not the
        // reader's default zone.
        assertEquals(8 * 3600000, ((Calendar) read[11]).getTimeZone().getRawOffset());
        assertArrayEquals((int[]) params[12], (int[]) read[12]);
        Item[] items = (Item[]) read[13];
        assertEquals(2, items.length);
        assertItem(item("a", 1), items[0]);
        assertItem(item("b", 2), items[1]);
        assertItem(item("box", 4), read[14]);
        assertEquals(7, ((Point) read[15]).getX());
        assertEquals("p & q", ((Point) read[15]).getLabel());
        assertArrayEquals(bytes, (byte[]) read[16]);
        assertArrayEquals((byte[]) params[17], (byte[]) read[17]);
    }

    @Test
    public void qnameParameterIsReadInTheNamespaceItsPrefixNames() throws Exception {
        // The QName text uses the xsd prefix declared on the envelope, so the reader must resolve
        // it through the namespaces in scope to reach the XML Schema namespace.
        String xml = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><SOAP-ENV:Body>"
                + "<m:name xmlns:m=\"urn:shop\"><q xsi:type=\"xsd:QName\">xsd:string</q></m:name>"
                + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
        // With Content-Type text/xml, MessageFactory reads the stream as a plain SOAP envelope
        // with no attachments.
        MimeHeaders headers = new MimeHeaders();
        headers.addHeader("Content-Type", "text/xml");
        SOAPMessage request = MessageFactory.newInstance().createMessage(headers,
                new ByteArrayInputStream(xml.getBytes("UTF-8")));

        Object[] read = new XML2Java().getParametersFromMessagebody(request, operation("name"));
        assertEquals(new QName("http://www.w3.org/2001/XMLSchema", "string"), read[0]);
    }

    @Test
    public void returnValuesAndVoidAreWrittenAndReadBack() throws Throwable {
        WSDLOperationInfo echo = operation("echo");
        // A single return value goes into the reply, and reading it back gives a one-element
        // array.
        SOAPMessage reply = new Java2XML().makeReturnsToMessage(echo, new Object[] {item("box", 4)});
        Object[] read = new XML2Java().getReturnsFromMessagebody(SOAPMessageTest.roundTrip(reply), echo);
        assertEquals(1, read.length);
        assertItem(item("box", 4), read[0]);

        WSDLOperationInfo ping = operation("ping");
        // ping is void, so null is written; the reader returns the VoidDecoder.VOID marker rather
        // than null, which tells void apart from a null result.
        reply = new Java2XML().makeReturnsToMessage(ping, new Object[] {null});
        read = new XML2Java().getReturnsFromMessagebody(SOAPMessageTest.roundTrip(reply), ping);
        assertEquals(1, read.length);
        assertSame(VoidDecoder.VOID, read[0]);
    }

    @Test
    public void throwablesBecomeFaultsThatAreThrownAgain() throws Exception {
        // Each case pairs the thrown object with the class expected when the reply is read:
        // ServerException, MarshalException and the user exception come back as their own class,
        // while ProcedureNotPresentException and BadArgumentException come back as plain
        // RemoteException.
        Object[][] cases = {
            {new ServerException("down"), ServerException.class},
            {new MarshalException("unreadable"), MarshalException.class},
            {new ProcedureNotPresentException("no such"), RemoteException.class},
            {new BadArgumentException("wrong"), RemoteException.class},
            {new OutOfStockException("none left"), OutOfStockException.class},
        };
        for (int i = 0; i < cases.length; i++) {
            // as WSService answers a failed request: no operation info
            SOAPMessage fault = new Java2XML().makeReturnsToMessage(null, new Object[] {cases[i][0]});
            try {
                // The echo info is passed only because the method takes one; a fault reply is
                // thrown whatever the operation.
                new XML2Java().getReturnsFromMessagebody(SOAPMessageTest.roundTrip(fault), operation("echo"));
                fail("no exception for " + cases[i][0]);
            } catch (Throwable t) {
                assertEquals(cases[i][1], t.getClass());
                // The rethrown message may wrap the original text but must contain it.
                assertTrue(t.getMessage(), t.getMessage().contains(((Throwable) cases[i][0]).getMessage()));
                // the server's stack frames stay on the server
                assertFalse(t.getMessage(), t.getMessage().contains("\tat "));
            }
        }
    }

    @Test
    public void faultWithoutDetailIsThrownAgain() throws Exception {
        // The fault has only a code and a string and no detail element, so the Server code alone
        // must lead to ServerException.
        SOAPMessage reply = MessageFactory.newInstance().createMessage();
        SOAPFault fault = reply.getSOAPPart().getEnvelope().getBody().addFault();
        fault.setFaultCode("SOAP-ENV:Server");
        fault.setFaultString("down");
        try {
            new XML2Java().getReturnsFromMessagebody(SOAPMessageTest.roundTrip(reply), operation("ping"));
            fail("no exception for a fault");
        } catch (Throwable t) {
            assertEquals(ServerException.class, t.getClass());
        }
    }

    @Test
    public void requestsThatDoNotFitTheOperationAreRejected() throws Exception {
        // add takes two ints, so one value is refused with JAXRPCException while the message is
        // built.
        WSDLOperationInfo add = operation("add");
        try {
            new Java2XML().makePatametersToMessage(add, new Object[] {Integer.valueOf(1)});
            fail("fewer values than the operation takes");
        } catch (JAXRPCException expected) {
        }

        // A valid add request read against ping, which takes no parameters, has two elements too
        // many and raises BadArgumentException.
        SOAPMessage request = SOAPMessageTest.roundTrip(new Java2XML().makePatametersToMessage(add,
                new Object[] {Integer.valueOf(1), Integer.valueOf(2)}));
        try {
            new XML2Java().getParametersFromMessagebody(request, operation("ping"));
            fail("more parameters than the operation takes");
        } catch (BadArgumentException expected) {
        }

        // A fault body read as a request fails with IllegalStateException, not with a parameter
        // error.
        SOAPMessage fault = SOAPMessageTest.roundTrip(new Java2XML().makeReturnsToMessage(null,
                new Object[] {new ServerException("down")}));
        try {
            new XML2Java().getParametersFromMessagebody(fault, operation("ping"));
            fail("a fault read as a request");
        } catch (IllegalStateException expected) {
        }
    }
}
