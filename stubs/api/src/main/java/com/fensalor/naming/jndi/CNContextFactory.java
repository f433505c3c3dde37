// Stand-in for the host application server's JNDI context factory
// com.fensalor.naming.jndi.CNContextFactory: its naming service over IIOP and the management EJB
// (MEJB) it hands out are replaced by one HTTP path of the stand-in host (stubs/server), where a
// posted management call is run in the host's MBean server.
package com.fensalor.naming.jndi;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.management.j2ee.Management;
import javax.management.j2ee.ManagementHome;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * Gives a context whose only entry is the management EJB "ejb/mgmt/MEJB". Its home's create()
 * gives a Management whose invoke(...) is posted, Java-serialized, to the host named by
 * PROVIDER_URL (iiop://host:port becomes http://host:port + MEJB_PATH). Credentials are not
 * sent. The context, home and bean are proxies that answer only those members.
 */
public class CNContextFactory implements InitialContextFactory {

    /**
     * The path the stand-in host serves management calls at. A call is posted as the serialized
     * ObjectName, operation, Object[] params and String[] signature; the answer is a boolean
     * (true: a result follows, false: an exception follows) and that object.
     */
    public static final String MEJB_PATH = "/mejb";

    /**
     * The name the management EJB is bound under.
     */
    public static final String MEJB_NAME = "ejb/mgmt/MEJB";

    public Context getInitialContext(Hashtable environment) throws NamingException {
        String provider = (String) environment.get(Context.PROVIDER_URL);
        URL url;
        try {
            URI uri = new URI(provider);
            url = new URL("http", uri.getHost(), uri.getPort(), MEJB_PATH);
        } catch (Exception e) {
            NamingException ne = new NamingException("Bad provider URL: " + provider);
            ne.setRootCause(e);
            throw ne;
        }
        return (Context) proxy(Context.class, url);
    }

    private static Object proxy(Class type, URL url) {
        return Proxy.newProxyInstance(CNContextFactory.class.getClassLoader(), new Class[] {type}, new Handler(url));
    }

    /**
     * Answers lookup on the context, create on the home and invoke on the bean.
     */
    private static class Handler implements InvocationHandler {
        private URL url;

        Handler(URL url) {
            this.url = url;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Class type = method.getDeclaringClass();
            String name = method.getName();
            if (type == Context.class && name.equals("lookup") && args[0] instanceof String) {
                if (MEJB_NAME.equals(args[0]))
                    return proxy(ManagementHome.class, url);
                throw new NameNotFoundException((String) args[0]);
            }
            if (type == ManagementHome.class && name.equals("create"))
                return proxy(Management.class, url);
            if (type == Management.class && name.equals("invoke"))
                return post(args);
            if (type == Context.class)
                throw new OperationNotSupportedException(name);
            throw new UnsupportedOperationException(name);
        }

        /**
         * Posts one MBeanServer.invoke call and returns its result, or throws what it threw. A
         * failure to reach the host is a RemoteException.
         */
        private Object post(Object[] args) throws Throwable {
            boolean ok;
            Object answer;
            try {
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-java-serialized-object");
                ObjectOutputStream out = new ObjectOutputStream(con.getOutputStream());
                for (int i = 0; i < args.length; i++)
                    out.writeObject(args[i]);
                out.close();
                ObjectInputStream in = new ObjectInputStream(con.getInputStream());
                ok = in.readBoolean();
                answer = in.readObject();
                in.close();
            } catch (Exception e) {
                throw new RemoteException("Management call to " + url + " failed", e);
            }
            if (!ok)
                throw (Throwable) answer;
            return answer;
        }
    }
}
