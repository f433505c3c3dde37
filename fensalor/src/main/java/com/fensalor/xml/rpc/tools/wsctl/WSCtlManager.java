/*
 * Drives remote web service administration through a J2EE Management session. The constructor
 * looks up the management EJB over JNDI and keeps the session in mgmt. Each later method calls
 * mgmt.invoke on the one MBean named by WSServiceName, passing the operation name, its arguments
 * and matching type names. An MBeanException is replaced by the exception it wraps, so callers see
 * the server's own failure.
 */
package com.fensalor.xml.rpc.tools.wsctl;

import com.fensalor.util.RemoteBuffer;
import com.fensalor.util.RemoteBufferImpl;

import java.io.FileInputStream;
import java.util.Hashtable;

import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.j2ee.Management;
import javax.management.j2ee.ManagementHome;
import javax.naming.InitialContext;

/**
 * Calls the web service management MBean through the J2EE Management EJB. Each operation is
 * invoked by name with its parameter type list.
 */
public class WSCtlManager
{
  /**
   * Set only by the constructor; every operation below goes through this session.
   */
  private Management mgmt = null;
  /**
   * ObjectName's constructor throws a checked exception, which the field initializer passes on
   * through the constructor's throws clause.
   */
  private ObjectName WSServiceName = new ObjectName("fensalor:name=WebServices,j2eeType=Service");

  /**
   * Connects over IIOP through JNDI with the given credentials and creates a Management session.
   * Lookup or login failures throw. port must not be null.
   */
  public WSCtlManager(String serverName, String port, String user, String password)
    throws Exception
  {
    Hashtable env = new Hashtable();
    env.put(InitialContext.INITIAL_CONTEXT_FACTORY, "com.fensalor.naming.jndi.CNContextFactory");
    env.put(InitialContext.PROVIDER_URL, "iiop://" + serverName + (port.equals("") ? ":6888" : ":" + port));
    env.put(InitialContext.SECURITY_PRINCIPAL, user);
    env.put(InitialContext.SECURITY_CREDENTIALS, password);

    InitialContext ctx = new InitialContext(env);
    Object objRef = ctx.lookup("ejb/mgmt/MEJB");
    // create() opens the session that every later invoke uses; the cast requires the lookup to
    // return a ManagementHome.
    mgmt = ((ManagementHome)objRef).create();
  }


  public WebServiceInfo installWebService(String webserviceName,
                              String archiveFile,
                              String virtualHost,
                              String baseContext,
                              String startType)
    throws Exception
  {
    WebServiceInfo wsi = null;

    // A null or empty startType becomes "auto".
    if ((startType == null) || "".equals(startType)) {
      startType = "auto";
    }

    RemoteBufferImpl applicationData = null;
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(archiveFile);
      // The archive content is wrapped in a RemoteBufferImpl so it travels with the invocation.
      applicationData = new RemoteBufferImpl(fis);
    }
    catch (Exception e1) {
      e1.printStackTrace();
      if (fis != null)
        fis.close();
      // Closed here because the finally block below is never reached when opening or wrapping
      // fails.
      throw e1;
    }
    try {
      // The type strings must match the MBean operation's signature in order; the second names the
      // RemoteBuffer interface although the argument is a RemoteBufferImpl.
      wsi =  (WebServiceInfo)mgmt.invoke(
                WSServiceName,
                "installWebService",
                new Object[] {webserviceName,
                              applicationData,
                              virtualHost,
                              baseContext,
                              startType},
                new String[] {"java.lang.String",
                              RemoteBuffer.class.getName(),
                              "java.lang.String",
                              "java.lang.String",
                              "java.lang.String"}
                           );
    }
    catch (MBeanException me) {
      // The MBeanException is unwrapped so callers see the server-side exception.
      throw me.getTargetException();
    }
    catch (Exception e) {
      throw e;
    } finally {
      // fis is always open here, since a failure to open it is rethrown before this try.
      fis.close();
    }
    return wsi;
  }


  public void uninstallWebService(String webserviceName) throws Exception {
    try {
      // Any return value from the uninstall operation is discarded.
      mgmt.invoke(WSServiceName,
          "uninstallWebService",
          new Object[]{webserviceName},
          new String[] {"java.lang.String"}
          );
      return;
     }
     catch (MBeanException me) {
       throw me.getTargetException();
     }
  }

  public String[] getWebServiceNames() throws Exception {
    String[] names = new String[0];
    try {
      // A null result from invoke leaves names null, and a failure is thrown, so callers get
      // either the server's array or null.
      names = (String[])mgmt.invoke(WSServiceName,
                                 "getWebServiceNames",
                                 new Object[] {},
                                 new String[] {});
    }
    catch (MBeanException me) {
      throw me.getTargetException();
    }
    return names;
  }

  public WebServiceInfo[] getWebServiceInfos() throws Exception
  {
    WebServiceInfo[] infos = new WebServiceInfo[0];
    try{
      // Cast to an array of WebServiceInfo, so the MBean must return exactly that array type.
      infos = (WebServiceInfo[])mgmt.invoke(WSServiceName,
                                 "getWebServiceInfos",
                                 new Object[] {},
                                 new String[] {});
    }
    catch (MBeanException me) {
      throw me.getTargetException();
    }
    return infos;
  }

  public void startWebService(String webserviceName)
    throws Exception
  {
    try {
      // Same single-argument call shape as stopWebService and uninstallWebService, differing only
      // in the operation name.
      mgmt.invoke( WSServiceName,
                  "startWebService",
                  new Object[] {webserviceName},
                  new String[] {"java.lang.String"}
                );
     } catch (MBeanException me)
    {
      throw me.getTargetException();
    } catch (Exception e) {
      // Exceptions other than MBeanException pass through unchanged.
      throw e;
    }
  }

  public void stopWebService(String webserviceName)
    throws Exception
  {
    try
    {
      mgmt.invoke( WSServiceName,
                  "stopWebService",
                  new Object[] {webserviceName},
                  new String[] {"java.lang.String"}
                );
      } catch (MBeanException me)
    {
      // getTargetException yields the wrapped server-side exception, which replaces the
      // MBeanException.
      throw me.getTargetException();
    }
  }
}
