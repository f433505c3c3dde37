/*
 * Stand-in for the host application server's deployment-descriptor model: how users of a
 * web module sign in (the <login-config> element of web.xml).
 */
package com.fensalor.tools.deploytool.deployment;

import java.io.IOException;

public class LoginConfiguration {
    private String authenticationMethod;

    /**
     * The auth-method, such as BASIC, written as given.
     */
    public void setAuthenticationMethod(String authenticationMethod) {
        this.authenticationMethod = authenticationMethod;
    }

    void write(DescriptorWriter out) throws IOException {
        out.start("login-config");
        out.element("auth-method", authenticationMethod);
        out.end("login-config");
    }
}
