// Stand-in for the host application server's management EJB (MEJB), reached by its clients over
// IIOP: here one servlet of the stand-in host, at CNContextFactory.MEJB_PATH, which the stand-in
// com.fensalor.naming.jndi.CNContextFactory posts to.
package com.fensalor.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs one posted MBeanServer.invoke call. The request holds the Java-serialized ObjectName,
 * operation, Object[] params and String[] signature; the answer is a boolean, true when the
 * result follows and false when the exception thrown follows, then that object. Credentials are
 * not checked.
 */
public class MEJBServlet extends HttpServlet {

    private MBeanServer server;

    public MEJBServlet(MBeanServer server) {
        this.server = server;
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        ObjectName name;
        String operation;
        Object[] params;
        String[] signature;
        try {
            ObjectInputStream in = new ObjectInputStream(req.getInputStream());
            name = (ObjectName) in.readObject();
            operation = (String) in.readObject();
            params = (Object[]) in.readObject();
            signature = (String[]) in.readObject();
        } catch (ClassNotFoundException e) {
            throw new ServletException(e);
        }
        boolean ok;
        Object answer;
        try {
            answer = server.invoke(name, operation, params, signature);
            ok = true;
        } catch (Exception e) {
            answer = e;
            ok = false;
        }
        resp.setContentType("application/x-java-serialized-object");
        ObjectOutputStream out = new ObjectOutputStream(resp.getOutputStream());
        out.writeBoolean(ok);
        out.writeObject(answer);
        out.close();
    }
}
