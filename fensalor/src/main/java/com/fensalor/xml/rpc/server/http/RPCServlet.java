/*
 * Serves a SOAP endpoint over HTTP. GET returns either the WSDL through HttpController or a plain
 * status page. POST parses the request body into a SOAPMessage with the shared MessageFactory,
 * then wraps it with the request and servlet context in a message context and an endpoint context,
 * and passes these to HttpController.handle. A reply is sent with status 200 and its MIME headers;
 * a null reply gives 204 with no body, and failures surface as ServletException.
 */
package com.fensalor.xml.rpc.server.http;

import com.fensalor.xml.rpc.server.ServletEndpointContextImpl;
import com.fensalor.xml.rpc.soap.SOAPMessageContextImpl;
import com.fensalor.xml.rpc.utils.MimeHeaderUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPMessage;

public class RPCServlet extends HttpServlet {
  /**
   * Shared by every request; if creating it fails, the trace is printed and it stays null, so each
   * POST then ends in a ServletException.
   */
  protected static MessageFactory msgFactory = null;

  static{
    try {
      msgFactory = MessageFactory.newInstance();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public RPCServlet() {}

  public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
    try {
      // Only a query string equal to WSDL in any case, as in ?wsdl, returns the WSDL; any other
      // GET, with or without a query, gets the status page.
      if((req.getQueryString() != null) && (req.getQueryString().compareToIgnoreCase("WSDL") == 0)){
        HttpController.writeWSDLDocument(req, resp);
      }else {
       PrintWriter out = resp.getWriter();
       out.println("<html><head><title>Fensalor webservice </title></head>");
       out.println("<body>");
       out.println("WebService is working!");
       out.println("</body></html>");
      }
    }
    catch (Exception e) {
      PrintWriter out = resp.getWriter();
      out.println("<html><head><title>Fensalor webservice </title></head>");
      out.println("<body>");
      out.println("WebService is not running now!");
      out.println("</body></html>");
      throw new ServletException(e.getMessage());
    }
  }

  public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    try {
      MimeHeaders headers = MimeHeaderUtil.getHeaders(req);
      InputStream is = req.getInputStream();

      SOAPMessage msg = msgFactory.createMessage(headers,is);

      ServletEndpointContextImpl sec = new ServletEndpointContextImpl();
      SOAPMessageContext smc = new SOAPMessageContextImpl();
      String soapAction=req.getHeader("SOAPAction");
      if(soapAction!=null)
      {
        // The SOAPAction header, when present, reaches the handler as a message-context property
        // under this fixed key.
        smc.setProperty("com.fensalor.constants.webservice.soapAction", soapAction);
      }
      smc.setMessage(msg);

      sec.setMessageContext(smc);
      sec.setHttpServletRequest(req);
      sec.setServletContext(getServletContext());

      SOAPMessage reply = HttpController.handle(sec);
      if (reply != null) {
        // Saving first makes the reply's MIME headers, such as Content-Type, match its content
        // before they are copied onto the response.
        if (reply.saveRequired())
          reply.saveChanges();
        resp.setStatus(javax.servlet.http.HttpServletResponse.SC_OK);
        MimeHeaderUtil.putHeaders(reply.getMimeHeaders(),resp);
        // Saved again only if changed since: each save of a reply with attachments draws a new
        // MIME boundary, and the Content-Type already sent names the first one.
        if (reply.saveRequired())
          reply.saveChanges();

        OutputStream os = resp.getOutputStream();
        reply.writeTo(os);
        os.flush();
        os.close();
      } else {
        resp.setStatus(javax.servlet.http.HttpServletResponse.SC_NO_CONTENT);
      }
    }
    catch (Exception ex) {
      throw new ServletException("JAXRPC POST failed " + ex.getMessage());
    }
  }
}
