package com.fensalor.xml.rpc.server;

/** The base interface of MBeans that manage a WebServiceOperation. 
 *  Subclasses and implementations of this class may choose to subsume
 *  this interface.
 *  */
public interface WSOperationMBean
{
    /**
     * Same codes as WSPortMBean. Only STOPPED lets start proceed, and any other value is shown as
     * "Stopped".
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
