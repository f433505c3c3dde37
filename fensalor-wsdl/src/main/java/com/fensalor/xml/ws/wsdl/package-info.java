/**
 * Makes the WSDL 1.1 namespace the default TXW2 XML namespace for this package.
 */
@XmlNamespace("http://schemas.xmlsoap.org/wsdl/")
package com.fensalor.xml.ws.wsdl;

import com.sun.xml.txw2.annotation.XmlNamespace;
