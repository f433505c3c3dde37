/*
 * Counts how often each string is passed in, using a table per instance: calling count("a") three
 * times returns 0, 1, 2. getTimes reads the current value without changing it, and is 0 for an
 * unseen string.
 */
package com.fensalor.xml.rpc.tools.util;

import java.util.Hashtable;

/**
 * <p>Description: Count the string that you put in.</p>
 */

public class CountString 
{
  private Hashtable ht = null;

  public CountString() 
  {
    ht = new Hashtable();
  }

  public long count(String msg) {
    Object obj = ht.get(msg);
    if(obj == null) {
      ht.put(msg, new Long(0));
      return(0);
    }
    long times = ((Long)obj).longValue();
    if(times == Long.MAX_VALUE)
      throw new RuntimeException("The " + msg + " has occur " + Long.MAX_VALUE + " times");
    ht.put(msg, new Long(times+1));
    return(times+1);
  }

  public long getTimes(String msg) {
    Object obj = ht.get(msg);
    if(obj == null)
      return 0;
    return ((Long)obj).longValue();
  }
}
