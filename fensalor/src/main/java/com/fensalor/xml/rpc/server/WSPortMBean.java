package com.fensalor.xml.rpc.server;

/**the base interface of MBeans that manage a WebServicePort. 
 * Subclasses and implementations of this class may choose to subsume
 * this interface.
 */
public interface WSPortMBean
{
    /**
     * Same codes as WSOperationMBean. Only STOPPED lets start proceed, and stop acts on every
     * other state.
     */
    public static final int STOPPED     = 0x0000;
    public static final int STOPPING    = 0x0001;
    public static final int STARTING    = 0x0002;
    public static final int STARTED     = 0x0003;
   

    public void start() throws Exception;
    public void stop();
    public void restart() throws Exception;
    
   
    public int getState();
    public String getStateString();
}
