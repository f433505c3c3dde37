/*
 * A SAX EntityResolver that lets parsers load DTDs from local catalog entries. Two registration
 * methods fill lazily created tables: one maps a public ID to a URI, the other maps it to a
 * classpath resource name with an optional class loader. resolveEntity consults the URI table,
 * then the resource table, then treats a "javaresource:" system ID as a classpath lookup, and
 * returns null in every other case. getDefaultResolver builds one shared instance that maps each
 * public ID constant declared here to its local DTD path, loaded through this class's own loader.
 */
package com.fensalor.xml.rpc.server;

import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 用自定义的EntityResolver， 将DTD资源映射到一个本地的URL。
 * 一些定义的system-Id被映射到其实同名的资源文件上,这些文件
 * 是一些指定的公开ID。
 * 
 */
public class RPCResolver implements EntityResolver {

  /**
   * 当DOM扫描XML目录时使用公开ID。
   * 1：在文件中建立的映射表
   */
  private Hashtable id2uri;

  /**
   * 当DOM扫描XML目录时使用公开ID。
   * 2: 在这个文件中建立的映射表
   */
  private Hashtable id2resource;

  /**
   * 当DOM扫描XML目录时使用id到资源文件。
   * 3: 在这个文件中建立自定义的Classloader映射表
   */
  private Hashtable id2loader;

  /**
   * Each group of three constants names one document type: its public ID, its published system ID
   * and the classpath path of the local copy; getDefaultResolver pairs the public ID with the
   * local path.
   */
  public static final String CONFIG_ENDPOINT_PUBLIC_ID =
      "-//Fensalor//DTD Fensalor endpoint-config 1.0//EN";
  /**
   * The system ID constants are not consulted by resolveEntity, which matches on public ID or a
   * "javaresource:" prefix, so a document that declares only this system ID is not redirected by
   * the default resolver.
   */
  public static final String CONFIG_ENDPOINT_SYSTEM_ID =
      "http://www.vendor.example/dtds/endpoint-config_1_0.dtd";
  /**
   * Local paths are classpath resource names without a leading slash, the form
   * ClassLoader.getResource expects.
   */
  public static final String CONFIG_ENDPOINT_LOCAL_ID =
      "com/fensalor/xml/rpc/server/dtds/endpoint-config_1_0.dtd";

  public static final String ENDPOINTS_PUBLIC_ID =
      "-//Fensalor//DTD Fensalor endpoints 2.1//EN";
  public static final String ENDPOINTS_SYSTEM_ID =
      "http://www.vendor.example/dtds/fensalor-endpoints_2_1.dtd";
  public static final String ENDPOINTS_LOCAL_ID =
      "com/fensalor/xml/rpc/server/dtds/fensalor-endpoints_2_1.dtd";

  public static final String WSAPPS_PUBLIC_ID =
      "-//Fensalor//DTD Fensalor Web Services 2.1//EN";
  public static final String WSAPPS_SYSTEM_ID =
      "http://www.vendor.example/dtds/wsapps_2_1.dtd";
  public static final String WSAPPS_LOCAL_ID =
      "com/fensalor/xml/rpc/server/dtds/wsapps_2_1.dtd";

  public static final String SERVER_PUBLIC_ID =
      "-//Fensalor//DTD Fensalor Server Application 1.1//EN";
  public static final String SERVER_SYSTEM_ID =
      "http://www.vendor.example/dtds/server_1_1.dtd";
  /**
   * From here down the local copies live under the deployment package path, while the three
   * entries above live under this rpc server package.
   */
  public static final String SERVER_LOCAL_ID =
      "com/fensalor/deployment/dtds/server_1_1.dtd";

  /**
   * Two versions of one descriptor type get separate entries because lookup is by exact public ID
   * string; a document declaring version 1.2 is matched only by the 1.2 entry.
   */
  public static final String APP_PUBLIC_ID =
      "-//Sun Microsystems, Inc.//DTD J2EE Application 1.3//EN";
  public static final String APP_SYSTEM_ID =
      "http://java.sun.com/dtd/application_1_3.dtd";
  public static final String APP_LOCAL_ID =
      "com/fensalor/deployment/dtds/application_1_3.dtd";

  public static final String APP_1_2_PUBLIC_ID =
      "-//Sun Microsystems, Inc.//DTD J2EE Application 1.2//EN";
  public static final String APP_1_2_SYSTEM_ID =
      "http://java.sun.com/j2ee/dtds/application_1_2.dtd";
  public static final String APP_1_2_LOCAL_ID =
      "com/fensalor/deployment/dtds/application_1_2.dtd";

  public static final String APP_CLIENT_PUBLIC_ID =
      "-//Sun Microsystems, Inc.//DTD J2EE Application Client 1.3//EN";
  public static final String APP_CLIENT_SYSTEM_ID =
      "http://java.sun.com/dtd/application-client_1_3.dtd";
  public static final String APP_CLIENT_LOCAL_ID =
      "com/fensalor/deployment/dtds/application-client_1_3.dtd";

  public static final String APP_CLIENT_1_2_PUBLIC_ID =
      "-//Sun Microsystems, Inc.//DTD J2EE Application Client 1.2//EN";
  public static final String APP_CLIENT_1_2_SYSTEM_ID =
      "http://java.sun.com/j2ee/dtds/application-client_1_2.dtd";
  public static final String APP_CLIENT_1_2_LOCAL_ID =
      "com/fensalor/deployment/dtds/application-client_1_2.dtd";

  public static final String SPECIFIC_APP_PUBLIC_ID =
      "-//Fensalor//DTD Fensalor Application 1.2//EN";
  public static final String SPECIFIC_APP_SYSTEM_ID =
      "http://www.vendor.example/dtds/fensalor-application_1_2.dtd";
  public static final String SPECIFIC_APP_LOCAL_ID =
      "com/fensalor/deployment/dtds/fensalor-application_1_2.dtd";

  public static final String SPECIFIC_APP_1_0_PUBLIC_ID =
      "-//Fensalor//DTD Fensalor Application 1.0//EN";
  public static final String SPECIFIC_APP_1_0_SYSTEM_ID =
      "http://www.vendor.example/dtds/fensalor-application_1_0.dtd";
  public static final String SPECIFIC_APP_1_0_LOCAL_ID =
      "com/fensalor/deployment/dtds/fensalor-application_1_0.dtd";

  public static final String EJB_PUBLIC_ID =
      "-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 2.0//EN";
  public static final String EJB_SYSTEM_ID =
      "http://java.sun.com/dtd/ejb-jar_2_0.dtd";
  public static final String EJB_LOCAL_ID =
      "com/fensalor/deployment/dtds/ejb-jar_2_0.dtd";

  public static final String EJB_1_1_PUBLIC_ID =
      "-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 1.1//EN";
  public static final String EJB_1_1_SYSTEM_ID =
      "http://java.sun.com/j2ee/dtds/ejb-jar_1_1.dtd";
  public static final String EJB_1_1_LOCAL_ID =
      "com/fensalor/deployment/dtds/ejb-jar_1_1.dtd";

  public static final String SPECIFIC_EJB_PUBLIC_ID =
      "-//Fensalor//DTD Fensalor Specific Deployment Descriptor 1.0//EN";
  public static final String SPECIFIC_EJB_SYSTEM_ID =
      "http://www.vendor.example/dtds/fensalor-ejb-jar_1_0.dtd";
  public static final String SPECIFIC_EJB_LOCAL_ID =
      "com/fensalor/deployment/dtds/fensalor-ejb-jar_1_0.dtd";

  public static final String WEB_PUBLIC_ID =
      "-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN";
  public static final String WEB_SYSTEM_ID =
      "http://java.sun.com/dtd/web-app_2_3.dtd";
  public static final String WEB_LOCAL_ID =
      "com/fensalor/deployment/dtds/web-app_2_3.dtd";

  public static final String WEB_2_2_PUBLIC_ID =
      "-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN";
  public static final String WEB_2_2_SYSTEM_ID =
      "http://java.sun.com/j2ee/dtds/web-app_2_2.dtd";
  public static final String WEB_2_2_LOCAL_ID =
      "com/fensalor/deployment/dtds/web-app_2_2.dtd";

  public static final String TLD_PUBLIC_ID =
      "-//Sun Microsystems, Inc.//DTD JSP Tag Library 1.2//EN";
  public static final String TLD_SYSTEM_ID =
      "http://java.sun.com/dtd/web-jsptaglibrary_1_2.dtd";
  public static final String TLD_LOCAL_ID =
      "com/fensalor/deployment/dtds/web-jsptaglibrary_1_2.dtd";

  public static final String TLD_1_1_PUBLIC_ID =
      "-//Sun Microsystems, Inc.//DTD JSP Tag Library 1.1//EN";
  public static final String TLD_1_1_SYSTEM_ID =
      "http://java.sun.com/j2ee/dtds/web-jsptaglibrary_1_1.dtd";
  public static final String TLD_1_1_LOCAL_ID =
      "com/fensalor/deployment/dtds/web-jsptaglibrary_1_1.dtd";

  public static final String JMS_PUBLIC_ID =
      "-//Fensalor//DTD Fensalor JMS Configuration 1.2//EN";
  public static final String JMS_SYSTEM_ID =
      "http://www.vendor.example/dtds/jms-config_1_2.dtd";
  public static final String JMS_LOCAL_ID =
      "com/fensalor/deployment/dtds/jms-config_1_2.dtd";

  public static final String JMS_1_0_PUBLIC_ID =
      "-//Fensalor//DTD Fensalor JMS Configuration 1.0//EN";
  public static final String JMS_1_0_SYSTEM_ID =
      "http://www.vendor.example/dtds/jms-config_1_0.dtd";
  public static final String JMS_1_0_LOCAL_ID =
      "com/fensalor/deployment/dtds/jms-config_1_0.dtd";

  /**
   * 公开ID解析和映射资源/uri到实体实例。
   *
   *<br>
   * 首先，如果我们已经映射它，返回它所映射的uri：
   *<ul>
   *<li>the public ID is used to look for a registered local <em>resource</em>
   * <li>if none is found, a 'javaresource:' system ID is looked up;
   * any other system ID is left to the parser.
   * <li>使用一种namespace-with-path风格查找资源:
   * "com/sun/xyz/resource/name.ext"</ul>
   * <p>返回的InputSource 包括publicId和
   * systemId信息。
   *
   * @param publicId 如果有，是由SAX解析器提供
   * @param systemId 如果有，是由SAX解析器提供
   * @exception IOException unexpected I/O error
   * @exception SAXException unexpected error
   */
  public InputSource resolveEntity(String publicId, String systemId)
      throws IOException,SAXException {
    // Lookup order: the registered URI for the public ID, then the registered classpath resource,
    // then a "javaresource:" system ID. The first hit wins.
    String uri;
    // Set by exactly one of the three lookups; each path that leaves it null returns before the
    // stream is opened.
    URL url;

    // uri?
    uri = name2uri(publicId);
    // A registered URI that new URL cannot parse raises MalformedURLException, an IOException,
    // which propagates to the parser.
    if (uri != null) {
      url = new URL(uri);
    }
    // resource?
    else if ( (url = mapResource(publicId)) == null) {
      // With no public ID mapping and no system ID there is nothing to resolve, and null lets the
      // SAX parser use its default handling.
      if (systemId == null) {
        return null;
      }
      if (systemId.startsWith("javaresource:")) {

        // Hack a fake URL - use classloader or system loader
        String resourceName = systemId.substring(13);
        // The 13 characters of "javaresource:" are dropped and then a leading slash, so
        // "javaresource:/a/b.dtd" becomes the root-relative resource name "a/b.dtd".
        if (resourceName.startsWith("/")) {
          resourceName = resourceName.substring(1);
        }
        ClassLoader classLoader;
        try {
          // The context loader is tried first; if reading it is denied or it is null, the system
          // class loader is used instead.
          classLoader = Thread.currentThread().getContextClassLoader();
        }
        catch (SecurityException e) {
          classLoader = null;
        }
        if (classLoader == null) {
          url = ClassLoader.getSystemResource(resourceName);
        }
        else {
          url = classLoader.getResource(resourceName);
        }
        // A "javaresource:" name that the loader cannot find yields null, leaving the system ID to
        // the parser.
        if (url == null) {
          return null;
        }
      }
      else {
        // Any other system ID is left to the parser, which reads no external DTD.
        return null;
      }
    }

    // The stream is opened here and read by the parser; the system ID is set to the resolved URL
    // so relative references inside the DTD resolve against the local copy, and the caller's
    // public ID is kept.
    InputSource retval = new InputSource(url.openStream());
    retval.setSystemId(url.toString());
    retval.setPublicId(publicId);
    return retval;
  }

  /**
   * Returns a URI for the given public ID, or null.  This URI
   * is used by {@link #resolveEntity} before local resources are
   * consulted.
   */
  private String name2uri(String publicId) {
    // Null until the first URI registration creates the table.
    if (publicId == null || id2uri == null) {
      return null;
    }
    return (String) id2uri.get(publicId);
  }

  public void registerCatalogEntry(String publicId, String uri) {

    // A later registration for the same public ID replaces the earlier URI; Hashtable refuses a
    // null public ID or URI with NullPointerException.
    if (id2uri == null) {
      id2uri = new Hashtable(18);
    }
    id2uri.put(publicId, uri);
  }

  /**
   * Based on a public ID, finds and returns
   * the URL corresponding to a classpath-relative resource.
   *
   * @return the URL, or null if none is found
   */
  private URL mapResource(String publicId) {
    if (publicId == null || id2resource == null) {
      return null;
    }

    String resourceName = (String) id2resource.get(publicId);
    // A public ID registered only with a URI has no resource name here and yields null.
    if (resourceName == null) {
      return null;
    }
    ClassLoader classLoader = null;
    if (id2loader != null) {
      classLoader = (ClassLoader) id2loader.get(publicId);
    }
    if (classLoader == null) {
      return ClassLoader.getSystemResource(resourceName);
    }
    else {
      return classLoader.getResource(resourceName);
    }
  }

  /**
   * The resource name is recorded even when loader is null, and mapResource then uses the system
   * loader; registering again with a null loader leaves a loader from an earlier registration in
   * place.
   */
  public void registerCatalogEntry(String publicId,
                                   String resourceName,
                                   ClassLoader loader) {

    // first map public Id to path in CLASSPATH
    if (id2resource == null) {
      id2resource = new Hashtable(18);
    }
    id2resource.put(publicId, resourceName);

    // then if loader is not null, prepare to use loader
    // (otherwise falls-back to system loader)
    if (loader != null) {
      if (id2loader == null) {
        id2loader = new Hashtable(18);
      }
      id2loader.put(publicId, loader);
    }
  }

  /**
   * Volatile so a thread that reads a non-null reference also sees the tables filled before it was
   * assigned.
   */
  private static volatile RPCResolver defaultResolver = null;

  public static final RPCResolver getDefaultResolver() {

    // Double-checked: the outer test skips the lock once the instance exists, and the inner test
    // stops two first callers from both building one.
    if (defaultResolver == null) {
      Class thisClass = RPCResolver.class;
      // getClassLoader returns null for a class loaded by the bootstrap loader; then no loaders
      // are recorded and every lookup goes to the system loader.
      ClassLoader thisLoader = thisClass.getClassLoader();

      synchronized (thisClass) {
        if (defaultResolver == null) {
          // The resolver is filled in a local variable and published only at the end, so other
          // threads never see a partly registered instance.
          RPCResolver resolver = new RPCResolver();
          // config
          resolver.registerCatalogEntry(CONFIG_ENDPOINT_PUBLIC_ID,
                                        CONFIG_ENDPOINT_LOCAL_ID, thisLoader);

          //endpoints
          resolver.registerCatalogEntry(ENDPOINTS_PUBLIC_ID,
                                        ENDPOINTS_LOCAL_ID, thisLoader);

          //wsapps
          resolver.registerCatalogEntry(WSAPPS_PUBLIC_ID, WSAPPS_LOCAL_ID,
                                        thisLoader);

          //server
          resolver.registerCatalogEntry(SERVER_PUBLIC_ID, SERVER_LOCAL_ID,
                                        thisLoader);
          // apps
          resolver.registerCatalogEntry(APP_PUBLIC_ID, APP_LOCAL_ID,
                                        thisLoader);
          resolver.registerCatalogEntry(APP_1_2_PUBLIC_ID, APP_1_2_LOCAL_ID,
                                        thisLoader);
          // client
          resolver.registerCatalogEntry(APP_CLIENT_PUBLIC_ID, APP_CLIENT_LOCAL_ID,
                                        thisLoader);
          resolver.registerCatalogEntry(APP_CLIENT_1_2_PUBLIC_ID, APP_CLIENT_1_2_LOCAL_ID,
                                        thisLoader);

          // specific application
          resolver.registerCatalogEntry(
              SPECIFIC_APP_PUBLIC_ID, SPECIFIC_APP_LOCAL_ID, thisLoader);
          resolver.registerCatalogEntry(
              SPECIFIC_APP_1_0_PUBLIC_ID, SPECIFIC_APP_1_0_LOCAL_ID, thisLoader);

          // ejbs
          resolver.registerCatalogEntry(EJB_PUBLIC_ID, EJB_LOCAL_ID,
                                        thisLoader);
          resolver.registerCatalogEntry(EJB_1_1_PUBLIC_ID, EJB_1_1_LOCAL_ID,
                                        thisLoader);

          // specific deployment
          resolver.registerCatalogEntry(
              SPECIFIC_EJB_PUBLIC_ID, SPECIFIC_EJB_LOCAL_ID, thisLoader);

          // web
          resolver.registerCatalogEntry(WEB_PUBLIC_ID, WEB_LOCAL_ID,
                                        thisLoader);
          resolver.registerCatalogEntry(WEB_2_2_PUBLIC_ID, WEB_2_2_LOCAL_ID,
                                        thisLoader);

          // TLD
          resolver.registerCatalogEntry(TLD_PUBLIC_ID, TLD_LOCAL_ID,
                                        thisLoader);
          resolver.registerCatalogEntry(TLD_1_1_PUBLIC_ID,
                                        TLD_1_1_LOCAL_ID, thisLoader);

          // jms
          resolver.registerCatalogEntry(JMS_PUBLIC_ID, JMS_LOCAL_ID,
                                        thisLoader);
          resolver.registerCatalogEntry(JMS_1_0_PUBLIC_ID, JMS_1_0_LOCAL_ID,
                                        thisLoader);

          // done
          defaultResolver = resolver;
        }
      }
    }
    // Every caller shares this instance, so a later registerCatalogEntry call on it changes
    // lookups for all of them; each Hashtable call is synchronized.
    return defaultResolver;
  }
}
