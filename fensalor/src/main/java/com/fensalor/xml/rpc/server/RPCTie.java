/*
 * Abstract base for server-side dispatch: a subclass supplies the operation list and the invoke
 * logic for one endpoint class. init must run after endpointClassName and the public loader field
 * are set; it loads the endpoint, creates it through its no-argument constructor, asks the
 * subclass for its WSDL operations and records them with the endpoint and tie class names in a new
 * WSPortConfig. Only then is the context handed to the endpoint if it is a ServiceLifecycle, and
 * destroy calls that interface's counterpart.
 */
package com.fensalor.xml.rpc.server;

import javax.xml.rpc.server.ServiceLifecycle;
import javax.xml.rpc.server.ServletEndpointContext;

/**
 * RPCTie是WebService服务器端的请求分发实现。 每个服务器端实现的请求处理不同，
 * 通过这个抽象实现来提供统一的调用入口。实际的处理分派实现由不同的Tieimpl来实现。
 * 
 */

public abstract class RPCTie {
  /**
   * 服务端点类的名称
   */
  protected String endpointClassName = null;

  /**
   * 服务端点的对象实例
   */
  private Object endpoint = null;

  /**
   * WSPortConfig是服务端的运行时配置信息。比如说PortInfo和SOAP的绑定方法
   */
  protected WSPortConfig wsRuntimeConfig = null;
  
  public ClassLoader loader;

  public void init(ServletEndpointContext sec) throws Exception {
    if (endpointClassName == null) {
      throw new InfoNotPresentException();
    }
    Class endpointClass = null;
    // Both a class name and a loader are required; missing either throws InfoNotPresentException.
    if (loader != null) {
      endpointClass = loader.loadClass(endpointClassName);
      // The endpoint is stored before getAllWsdlOperationInfo runs, so the subclass can already
      // reach it through getEndpoint().
      setEndpoint(endpointClass.newInstance());
      WSDLOperationInfo[] operationInfos = getAllWsdlOperationInfo();
      initWSRuntimeConf(operationInfos);
      if (getEndpoint() != null && getEndpoint() instanceof ServiceLifecycle) {
        ( (ServiceLifecycle) getEndpoint()).init(sec);
      }
      return;
    }
    throw new InfoNotPresentException();
  }

  protected abstract WSDLOperationInfo[] getAllWsdlOperationInfo() throws
      Exception;

  private void initWSRuntimeConf(WSDLOperationInfo[] operationInfos) {
    WSPortConfig wsrc = new WSPortConfig();
    wsrc.setEndpointClassName(endpointClassName);
    wsrc.setOperationInfos(operationInfos);
    // The runtime class is recorded, so this names the concrete subclass rather than RPCTie.
    wsrc.setTieClassName(getClass().getName());
    wsRuntimeConfig = wsrc;
  }

  /**
   * 根据方法名，参数以及SOAPAction信息来分发调用。
   *
   * @param operationName 方法名字
   * @param parameters 调用的参数
   * @param soapAction SOAP调用的action。
   * @return 调用的返回结果。
   * @exception Exception 当有一般的错误时。
   */
  public abstract Object[] invoke(String operationName,
                                  Object[] parameters,
                                  String soapAction) throws
      Exception;

  /**取消服务。当不需要时调用。*/
  public void destroy() {
    if (getEndpoint() != null && getEndpoint() instanceof ServiceLifecycle) {
      ( (ServiceLifecycle) getEndpoint()).destroy();
    }
  }

  public Object getEndpoint() {
    return endpoint;
  }

  public void setEndpoint(Object endpoint) {
    this.endpoint = endpoint;
  }

  public String getEndpointClassName() {
    return endpointClassName;
  }

  public void setEndpointClassName(String endpointClassName) {
    this.endpointClassName = endpointClassName;
  }

  public WSPortConfig getWSRuntimeConfig() {
    return wsRuntimeConfig;
  }

  public void setWSRuntimeConfig(WSPortConfig wsrc) {
    this.wsRuntimeConfig = wsrc;
  }
}
