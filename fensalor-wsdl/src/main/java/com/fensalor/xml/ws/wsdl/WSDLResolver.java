/*
 * Contract that supplies a JAXP Result for writing each WSDL or schema document, with file names
 * passed through Holder arguments.
 */
package com.fensalor.xml.ws.wsdl;

import javax.xml.transform.Result;
import javax.xml.ws.Holder;

public abstract interface WSDLResolver
{
  public abstract Result getWSDL(String name);

  public abstract Result getAbstractWSDL(Holder<String> filename);

  public abstract Result getSchemaOutput(String namespace, Holder<String> filename);
}
