package com.fensalor.xml.rpc.tools.wsctl;

import java.io.Serializable;

/**
 * What the server tells wsctl about one installed web service. It is serialized back to the
 * client with the management call's result.
 */
public class WebServiceInfo implements Serializable
{
  private String name;
  private int state;
  private String stateString;
  private String baseContext;
  private String startType;

  public WebServiceInfo()
  {
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
  }

  public String getStateString() {
    return stateString;
  }

  public void setStateString(String stateString) {
    this.stateString = stateString;
  }

  public String getBaseContext() {
    return baseContext;
  }

  public void setBaseContext(String baseContext) {
    this.baseContext = baseContext;
  }

  public String getStartType() {
    return startType;
  }

  public void setStartType(String startType) {
    this.startType = startType;
  }

  /**
   * One line for the list table: the start type first, as it is short, then the base, which
   * the table may cut.
   */
  public String getDescription() {
    return "start: " + startType + ", base: " + baseContext;
  }
}
