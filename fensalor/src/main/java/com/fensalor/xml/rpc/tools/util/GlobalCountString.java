/*
 * Keeps one process-wide string counter: the table is static and count is static synchronized, so
 * callers on any thread share it. Count returns 0 for a new string and one more on each later
 * call, and throws once a string's value has reached Long.MAX_VALUE.
 */
package com.fensalor.xml.rpc.tools.util;

import java.util.Hashtable;

/**
 * <p>Description: Global Count String,which is single instance and can be
 * used in all WebService application modules.</p>
 */

public class GlobalCountString
{
  private static GlobalCountString gcs = new GlobalCountString();
  private static Hashtable ht = new Hashtable();

  private GlobalCountString()
  {
  }

  public static GlobalCountString getInstance() 
  {
    if(gcs == null)
      gcs = new GlobalCountString();
    return gcs;
  }

  public static synchronized long count(String msg) 
  {
    Object obj = ht.get(msg);
    if(obj == null) {
      ht.put(msg, new Long(0));
      return(0);
    }
    long times = ((Long)obj).longValue();
    if(times == Long.MAX_VALUE)
      throw new RuntimeException("The " + msg + "has occur " + Long.MAX_VALUE + " times");
    ht.put(msg, new Long(times+1));
    return(times+1);
  }

  public long getTimes(String msg) {
    Long times = (Long)ht.get(msg);
    if(times == null)
      return 0;
    return times.longValue();
  }
}
