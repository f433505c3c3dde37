package com.fensalor.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.xml.rpc.tools.wsctl.WSCtlManager;
import com.fensalor.xml.rpc.tools.wsctl.WebServiceInfo;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.RemoteException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The server job end to end: the example service built by wsgen, installed, stopped, started and
 * uninstalled through WSCtlManager, and called through the generated stub.
 */
public class HostTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Object call(Object shop, String name, Class[] types, Object[] args) throws Exception {
        Method m = shop.getClass().getMethod(name, types);
        try {
            return m.invoke(shop, args);
        } catch (InvocationTargetException e) {
            throw (Exception) e.getTargetException();
        }
    }

    private static String state(WSCtlManager manager) throws Exception {
        WebServiceInfo[] infos = manager.getWebServiceInfos();
        return infos.length == 0 ? "none" : infos[0].getName() + " " + infos[0].getStateString();
    }

    @Test
    public void serviceIsInstalledCalledStoppedStartedAndUninstalled() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        File home = tmp.newFolder("home");
        File ear = new File(tmp.getRoot(), "shop.ear");
        File client = new File(tmp.getRoot(), "shopclient.jar");
        assertTrue(new com.fensalor.xml.rpc.tools.wsgen.Main(System.out).generate(
            new String[] {"-s", "127.0.0.1:" + port, ShopExample.compile(tmp.newFolder("shop")).getPath(), ear.getPath(), client.getPath()}));

        Host host = new Host(port, home);
        host.start();
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        try {
            WSCtlManager manager = new WSCtlManager("127.0.0.1", "" + port, "admin", "secret");
            manager.installWebService("shop", ear.getPath(), null, null, "auto");
            assertEquals("shop Started", state(manager));

            URLClassLoader loader = new URLClassLoader(new URL[] {client.toURI().toURL()}, getClass().getClassLoader());
            Thread.currentThread().setContextClassLoader(loader);
            Object service = loader.loadClass("demo.Shop_Service_Impl").getDeclaredConstructor().newInstance();
            Object shop = service.getClass().getMethod("getShop_Port").invoke(service);
            assertEquals("Hello, Ann", call(shop, "hello", new Class[] {String.class}, new Object[] {"Ann"}));
            assertEquals(Integer.valueOf(5), call(shop, "add", new Class[] {int.class, int.class}, new Object[] {2, 3}));
            Object item = call(shop, "make", new Class[] {String.class, int.class}, new Object[] {"pen", 4});
            assertEquals("pen", item.getClass().getField("name").get(item));
            assertEquals(Integer.valueOf(4), item.getClass().getField("qty").get(item));
            assertArrayEquals(new int[] {2, 4, 10}, (int[]) call(shop, "twice", new Class[] {int[].class}, new Object[] {new int[] {1, 2, 5}}));

            manager.stopWebService("shop");
            assertEquals("shop Stopped", state(manager));
            try {
                call(shop, "add", new Class[] {int.class, int.class}, new Object[] {2, 3});
                fail("a stopped service answered");
            } catch (RemoteException e) {
            }
            manager.startWebService("shop");
            assertEquals("shop Started", state(manager));
            assertEquals(Integer.valueOf(7), call(shop, "add", new Class[] {int.class, int.class}, new Object[] {3, 4}));

            manager.uninstallWebService("shop");
            assertEquals("none", state(manager));
            assertFalse(new File(home, "applications/shop").exists());
        } finally {
            Thread.currentThread().setContextClassLoader(context);
            host.stop();
        }
        assertTrue(new File(home, "config/wsapps.xml").isFile());
    }
}
