package com.fensalor.xml.rpc.server.http;

import com.fensalor.xml.rpc.server.ServletEndpointContextImpl;
import com.fensalor.xml.rpc.server.WSService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.rpc.server.ServletEndpointContext;
import javax.xml.soap.SOAPMessage;

public class HttpController 
{
  /**
   * Passes the request context to the WSService singleton and returns its reply. Returns null if
   * no instance could be obtained. The cast requires sec to be a ServletEndpointContextImpl.
   */
  public static SOAPMessage handle(ServletEndpointContext sec) 
  {
    WSService wss = null;
    ServletEndpointContextImpl context = (ServletEndpointContextImpl)sec;
    try{
      wss = WSService.getInstance();
    }
    catch(Exception e){
    }

    return wss != null ? wss.processMessage(sec, context.getHttpServletRequest().getRequestURI()) : null;
  }

  /**
   * Streams the WSDL registered for the request URI back as UTF-8 XML. Does nothing when no
   * WSService is available. A missing WSDL or an I/O failure is printed, not propagated, and
   * answered with 404 if nothing was sent yet.
   */
  public static void writeWSDLDocument(HttpServletRequest req, HttpServletResponse resp) 
  {
    WSService wss = null;

    try{
      wss = WSService.getInstance();
    }
    catch(Exception e){
    }
    if(wss != null) {
      java.io.InputStream is = null;
      try{
        String uri = req.getRequestURI();
        is = wss.getWSDLStream(uri);
        java.io.BufferedReader wreader = new java.io.BufferedReader(new java.io.InputStreamReader(is));
        java.io.PrintWriter out = null;

        resp.setStatus(HttpServletResponse.SC_OK);
        resp.setContentType("text/xml; charset=utf-8");
        out = resp.getWriter();

        String s = null;
        while((s = wreader.readLine()) != null) {
          out.println(s);
        }
        wreader.close();
      }
      catch(Exception e) {
        e.printStackTrace();
        resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
        try{
          if(is != null) is.close();
        }
        catch(java.io.IOException e2){
        }
      }
    }
  }
}
