/*
 * Stand-in for the host application server's deployment-descriptor model: the transport
 * guarantee of a constrained resource (the <user-data-constraint> element of web.xml).
 */
package com.fensalor.tools.deploytool.deployment;

import java.io.IOException;

public class UserDataConstraint {
    private String transportGuarantee;

    /**
     * Written as given.
     */
    public void setTransportGuarantee(String transportGuarantee) {
        this.transportGuarantee = transportGuarantee;
    }

    void write(DescriptorWriter out) throws IOException {
        out.start("user-data-constraint");
        out.element("transport-guarantee", transportGuarantee);
        out.end("user-data-constraint");
    }
}
