// Stand-in for the host application server's logger com.fensalor.logging.Logger (the members the
// code uses), over java.util.logging.
package com.fensalor.logging;

import java.util.logging.Level;

/**
 * A named logger.
 */
public class Logger {

    private java.util.logging.Logger logger;

    private Logger(java.util.logging.Logger logger) {
        this.logger = logger;
    }

    public static Logger getLogger(String name) {
        return new Logger(java.util.logging.Logger.getLogger(name));
    }

    public void info(String msg) {
        logger.log(Level.INFO, msg);
    }

    /**
     * A notice is a normal but noteworthy event; java.util.logging has no such level, so it is
     * logged as INFO.
     */
    public void notice(String msg) {
        logger.log(Level.INFO, msg);
    }
}
