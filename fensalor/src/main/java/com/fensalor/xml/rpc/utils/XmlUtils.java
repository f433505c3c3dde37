package com.fensalor.xml.rpc.utils;

import com.fensalor.xml.rpc.encoding.EncodingConstants;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;

public class XmlUtils {

    /**
     * This method searches the SOAP element tree enclosing an element.
     * if there's any parent element matches the specified type QName
     * it returns that element.
     **/
    public static SOAPElement getParentElement( SOAPElement element, QName type ) {
      // The search starts at the element itself, so if the given element matches, it is returned.
      SOAPElement pos = element;
      while (pos.getParentElement() != null) {
        if (pos.getElementName().getURI().equals(type.getNamespaceURI()) && 
            pos.getElementName().getLocalName().equals(type.getLocalPart()))
          return pos;
        pos = pos.getParentElement();
      }

      // The loop stops before testing the root, which has no parent, so the root is checked here.
      // With no match anywhere, null is returned.
      if (pos.getElementName().getURI().equals(type.getNamespaceURI()) && 
            pos.getElementName().getLocalName().equals(type.getLocalPart()))
         return pos;

      return null;
    }
    
    /**
     * This method searches the SOAP body element
     * for an sub element whose id attribute valued id
     */
    public static SOAPElement getElementFromSoapBody( SOAPElement element, String id) {
  
      // first check if we have an SOAP 1.1 envelop
      SOAPElement body = getParentElement(element, EncodingConstants.SOAP_BODY_QNAME);
      if (body == null) {
         // nope, we do not have a SOAP 1.1 envelope, check for a SOAP 1.2 one
        body = getParentElement(element, EncodingConstants.SOAP_BODY_QNAME_1_2);
      }

      if (body == null)
        return null;

      //search for element whose id value is equal to id
      Iterator elements = body.getChildElements();
      while (elements.hasNext()) {
        SOAPElement childElement = (SOAPElement)elements.next();
        // The lowercase id attribute is tried first; the other attribute is read only when it is
        // absent.
        String thisid = childElement.getAttributeValue(EncodingConstants.ATTR_id_NAME);
        if (thisid == null) {
            thisid = childElement.getAttributeValue(EncodingConstants.ATTR_ID_NAME);
        } 

        // Only direct children of the body are searched, not deeper descendants. A null id never
        // matches.
        if(thisid!=null && thisid.equals(id))
          return childElement;
      }
      return null;
    }
  
}
