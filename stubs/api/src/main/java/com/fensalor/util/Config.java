// Stand-in for the host application server's configuration access com.fensalor.util.Config
// (the member the code uses).
package com.fensalor.util;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;

/**
 * Server-wide settings.
 */
public class Config {

    /**
     * Returns the one MBean server all of the server's MBeans live in: the platform MBean server.
     */
    public static MBeanServer getMBeanServer() {
        return ManagementFactory.getPlatformMBeanServer();
    }
}
