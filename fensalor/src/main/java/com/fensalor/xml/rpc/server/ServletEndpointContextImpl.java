/*
 * Carries the per-call objects a service endpoint asks for: the message context, HTTP request and
 * servlet context are stored through setters and handed back unchanged, while user, session and
 * role answers are read from the stored request each time they are asked. The setters must run
 * before the endpoint's queries, or it sees the null and false defaults.
 */
package com.fensalor.xml.rpc.server;

import java.security.Principal;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.server.ServletEndpointContext;

/**
 * 一次SOAP请求的servlet端点上下文：保存消息上下文、HTTP请求和servlet上下文。
 * 用户、会话和角色都取自HTTP请求；没有请求时分别为null, null, false。
 */
public class ServletEndpointContextImpl implements ServletEndpointContext {

    private MessageContext messageContext = null;
    /**
     * The user, session and role queries below read this field at call time, so replacing the
     * request changes their later answers.
     */
    private HttpServletRequest httpServletRequest = null;
    private ServletContext servletContext = null;

    public ServletEndpointContextImpl() {
    }

    public MessageContext getMessageContext() {
        return messageContext;
    }

    public void setMessageContext(MessageContext messageContext) {
        this.messageContext = messageContext;
    }

    public HttpServletRequest getHttpServletRequest() {
        return httpServletRequest;
    }

    public void setHttpServletRequest(HttpServletRequest httpServletRequest) {
        this.httpServletRequest = httpServletRequest;
    }

    public ServletContext getServletContext() {
        return servletContext;
    }

    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    public Principal getUserPrincipal() {
        if (httpServletRequest == null)
            return null;
        return httpServletRequest.getUserPrincipal();
    }

    /**
     * Returns the request's current session; no new session is created, so this is null when
     * none is active.
     */
    public HttpSession getHttpSession() {
        if (httpServletRequest == null)
            return null;
        return httpServletRequest.getSession(false);
    }

    /**
     * Role names are passed to the request unchanged, with no role mapping done here.
     */
    public boolean isUserInRole(String role) {
        if (httpServletRequest == null)
            return false;
        return httpServletRequest.isUserInRole(role);
    }
}
