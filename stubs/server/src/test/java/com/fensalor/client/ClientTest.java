package com.fensalor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.server.Host;
import com.fensalor.server.ShopExample;
import com.fensalor.xml.rpc.tools.wsctl.WSCtlManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceFactory;
import javax.xml.rpc.Stub;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The client jobs against the example service installed on the stand-in host: generated stubs
 * (wsgen's client jar, wsdlcompile's output), DII calls, and proxies configured from a WSDL.
 */
public class ClientTest {

    private static final String NS = "http://wsdlruntime.org/wsdl/shop";

    private static final QName INT = new QName("http://www.w3.org/2001/XMLSchema", "int");

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static Host host;

    private static int port;

    private static String location;

    /** Loads the shop's client jar. */
    private static ClassLoader client;

    /**
     * Installs the shop, and the same service as "secure", open to the role buyer only (user ann).
     */
    @BeforeClass
    public static void install() throws Exception {
        // Binding port 0 yields a free port, and the socket is closed again so the Host can bind
        // that port itself.
        ServerSocket socket = new ServerSocket(0);
        port = socket.getLocalPort();
        socket.close();
        // The shop's endpoint; the DII calls and the proxy tests address it directly, and location
        // + "?wsdl" gives its WSDL.
        location = "http://127.0.0.1:" + port + "/shop/shop";
        File home = tmp.newFolder("home");
        new File(home, "config").mkdirs();
        // Written before Host.start, which creates realm.properties only when it is missing, so
        // user ann with role buyer is kept for the secured web module.
        Files.write(new File(home, "config/realm.properties").toPath(), "ann: secret, buyer\n".getBytes());
        File dir = ShopExample.compile(tmp.newFolder("shop"));
        File jar = new File(tmp.getRoot(), "shopclient.jar");
        // wsgen leaves shop.ear in the temporary root and writes the client jar that the client
        // loader reads.
        wsgen(dir, "shop.ear", jar.getPath());
        Path config = new File(dir, "config.xml").toPath();
        // The second build is the same service renamed from "shop" to "secure", with a buyer role
        // holding ann added after the url-pattern element of config.xml.
        Files.write(config, new String(Files.readAllBytes(config)).replace("\"shop\"", "\"secure\"")
            .replace("</url-pattern>", "</url-pattern><role name=\"buyer\"><user>ann</user></role>").getBytes());
        wsgen(dir, "secure.ear", new File(tmp.getRoot(), "secureclient.jar").getPath());

        host = new Host(port, home);
        host.start();
        WSCtlManager manager = new WSCtlManager("127.0.0.1", "" + port, "admin", "secret");
        manager.installWebService("shop", new File(tmp.getRoot(), "shop.ear").getPath(), null, null, "auto");
        manager.installWebService("secure", new File(tmp.getRoot(), "secure.ear").getPath(), null, null, "auto");
        // The test's own loader is the parent, so only the demo classes come from the jar, and the
        // JAX-RPC runtime classes are shared with the test.
        client = new URLClassLoader(new URL[] {jar.toURI().toURL()}, ClientTest.class.getClassLoader());
    }

    @AfterClass
    public static void stop() throws Exception {
        // host stays null when install failed before the Host was created.
        if (host != null)
            host.stop();
    }

    /**
     * Runs a tool in a JVM of its own, as its launcher does: WSGen numbers the SOAP actions, which
     * name the WSDL operations, with a count kept for the whole JVM (GlobalCountString), so a
     * second build in one JVM names them add_1, hello_1, ...
     */
    private static void run(String main, String... args) throws Exception {
        // Uses the test JVM's own java binary and class path, so the tool sees the same classes as
        // the test.
        List<String> command = new ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"), main));
        command.addAll(Arrays.asList(args));
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    private static void wsgen(File dir, String ear, String client) throws Exception {
        // -s gives the server address, followed by the source directory, the ear to write and the
        // client jar to write.
        run("com.fensalor.xml.rpc.tools.wsgen.Main", "-s", "127.0.0.1:" + port, dir.getPath(), new File(tmp.getRoot(), ear).getPath(), client);
    }

    /** Calls the method of that name (the shop's methods have no overloads). */
    private static Object call(Object target, String name, Object... args) throws Exception {
        // Takes the first public method with the name, inherited ones included.
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                try {
                    return m.invoke(target, args);
                } catch (InvocationTargetException e) {
                    // Unwraps the reflective wrapper so callers see the service's own exception,
                    // such as the RemoteException expected in the secured call.
                    throw (Exception) e.getTargetException();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Calls every operation of the shop; twice gets ints, an int[] or an Integer[] {1, 2, 5}. */
    private static void callsEveryOperation(Object shop, Object ints) throws Exception {
        assertEquals("Hello, Ann", call(shop, "hello", "Ann"));
        assertEquals(Integer.valueOf(5), call(shop, "add", 2, 3));
        Object item = call(shop, "make", "pen", 4);
        // The generated item type exposes name and qty as public fields.
        assertEquals("pen", item.getClass().getField("name").get(item));
        assertEquals(Integer.valueOf(4), item.getClass().getField("qty").get(item));
        Object twice = call(shop, "twice", ints);
        assertEquals(3, Array.getLength(twice));
        // twice doubles each element, so {1, 2, 5} gives "2 4 10".
        assertEquals("2 4 10", Array.get(twice, 0) + " " + Array.get(twice, 1) + " " + Array.get(twice, 2));
    }

    /** A DII call of the shop's add operation, with its SOAPAction. */
    private static Call addCall(Service service) throws Exception {
        Call call = service.createCall();
        call.setTargetEndpointAddress(location);
        call.setOperationName(new QName(NS, "add"));
        call.addParameter("a", INT, ParameterMode.IN);
        call.addParameter("b", INT, ParameterMode.IN);
        call.setReturnType(INT);
        // With SOAPACTION_USE_PROPERTY set, the action "add" is sent; the one-way check below
        // expects it quoted as "add" in the header.
        call.setProperty(Call.SOAPACTION_USE_PROPERTY, Boolean.TRUE);
        call.setProperty(Call.SOAPACTION_URI_PROPERTY, "add");
        return call;
    }

    @Test
    public void wsgenStubCallsEveryOperationAtTheAddressAndWithTheCredentialsOfItsProperties() throws Exception {
        // The generated service implementation from the wsgen client jar; getShop_Port returns its
        // stub.
        Object service = client.loadClass("demo.Shop_Service_Impl").getDeclaredConstructor().newInstance();
        Stub shop = (Stub) call(service, "getShop_Port");
        // every operation through this stub: HostTest
        assertEquals(Integer.valueOf(5), call(shop, "add", 2, 3));
        // The same stub is pointed at the secured service, which must refuse a call that carries
        // no credentials.
        shop._setProperty(Stub.ENDPOINT_ADDRESS_PROPERTY, "http://127.0.0.1:" + port + "/secure/shop");
        try {
            call(shop, "add", 2, 3);
            fail("answered at the stub's own address, or by the service with a role without credentials");
        } catch (RemoteException e) {
        }
        shop._setProperty(Stub.USERNAME_PROPERTY, "ann");
        shop._setProperty(Stub.PASSWORD_PROPERTY, "secret");
        // With ann's credentials the secured service answers, and 3 + 4 gives 7.
        assertEquals(Integer.valueOf(7), call(shop, "add", 3, 4));
    }

    @Test
    public void wsdlcompileStubCallsEveryOperation() throws Exception {
        File out = tmp.newFolder("wsdlcompile");
        // wsdlcompile reads the live WSDL and writes classes in the default package, hence the
        // unqualified class names below.
        run("com.fensalor.xml.rpc.tools.wsdlcompile.Main", location + "?wsdl", out.getPath());
        ClassLoader loader = new URLClassLoader(new URL[] {out.toURI().toURL()}, getClass().getClassLoader());
        Object service = loader.loadClass("Shop_Service_Impl").getDeclaredConstructor().newInstance();
        callsEveryOperation(call(service, "getShop_Port"), new Integer[] {1, 2, 5});
    }

    /** The second invoke fails if the first leaves the quoted action in the operation info. */
    @Test
    public void diiCallInvokesTwiceAndOneWay() throws Exception {
        // A service made without a WSDL, so addCall must declare the parameters, the return type
        // and the SOAPAction itself.
        Call call = addCall(ServiceFactory.newInstance().createService(new QName(NS, "shop")));
        assertEquals(Integer.valueOf(5), call.invoke(new Object[] {2, 3}));
        // The same Call is invoked a second time, and 4 + 5 gives 9.
        assertEquals(Integer.valueOf(9), call.invoke(new Object[] {4, 5}));

        // The shop's operations leave no trace on the host: a recording server takes the one-way call.
        BlockingQueue<String> received = new ArrayBlockingQueue<String>(1);
        // Port 0 gets an ephemeral port; the queue holds the one request expected.
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", exchange -> {
            received.add(exchange.getRequestHeaders().getFirst("SOAPAction") + " " + new String(exchange.getRequestBody().readAllBytes()));
            // Status 202 with length -1 sends no response body, as fits a one-way call.
            exchange.sendResponseHeaders(202, -1);
            exchange.close();
        });
        recorder.start();
        try {
            call.setTargetEndpointAddress("http://127.0.0.1:" + recorder.getAddress().getPort() + "/");
            call.invokeOneWay(new Object[] {6, 7});
            // Waits up to five seconds for the recorder's handler to queue the request.
            String request = received.poll(5, TimeUnit.SECONDS);
            // The recorded text is the SOAPAction header, a space, then the body, which must carry
            // both arguments 6 and 7.
            assertTrue(request, request.startsWith("\"add\" ") && request.contains(">6<") && request.contains(">7<"));
        } finally {
            recorder.stop(0);
        }
    }

    @Test
    public void wsdlConfiguredServiceGivesProxiesCallsAndTheGeneratedService() throws Exception {
        ServiceFactory factory = ServiceFactory.newInstance();
        Service service = factory.createService(new URL(location + "?wsdl"), new QName(NS, "shop"));
        // A dynamic proxy for the client jar's demo.Shop interface; this one takes an int[], where
        // the wsdlcompile stub takes an Integer[].
        callsEveryOperation(service.getPort(client.loadClass("demo.Shop")), new int[] {1, 2, 5});
        assertEquals(Integer.valueOf(5), addCall(service).invoke(new Object[] {2, 3}));
        // loadService with the generated service interface returns the generated implementation
        // class from the client jar.
        assertEquals("demo.Shop_Service_Impl", factory.loadService(client.loadClass("demo.Shop_Service")).getClass().getName());
    }

    /**
     * add.wsdl holds the shop's add operation alone, so no complex type. The proxy answers Object's
     * methods itself.
     */
    @Test
    public void proxyOfAWsdlWithSimpleTypesOnly() throws Exception {
        Service service = ServiceFactory.newInstance().createService(getClass().getResource("add.wsdl"), new QName(NS, "shop"));
        Stub shop = (Stub) service.getPort(client.loadClass("demo.Shop"));
        // The endpoint is set through the stub property before the call.
        shop._setProperty(Stub.ENDPOINT_ADDRESS_PROPERTY, location);
        assertEquals(Integer.valueOf(5), call(shop, "add", 2, 3));
        // hashCode on the proxy gives the identity hash, and equals and toString are answered
        // without a remote call.
        assertEquals(System.identityHashCode(shop), shop.hashCode());
        assertTrue(shop.equals(shop) && shop.toString().startsWith("demo.Shop@"));
    }
}
