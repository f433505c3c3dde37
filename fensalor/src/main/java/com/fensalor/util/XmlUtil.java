/*
 * Builds configured SAX readers and pulls element text out of DOM trees. newXMLReader creates a
 * fresh parser on each call; validation comes from a system property, and a shared, stateless
 * error handler turns errors and fatal errors into exceptions. getNodeText, getTextFor and
 * getChildFor are independent lookups that look only at a node and its direct children, never
 * deeper.
 */
package com.fensalor.util;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * Utility class which simplifies XML reading.
 */
public final class XmlUtil
{
  private XmlUtil() {}

  /**
   * Boolean.valueOf yields true only for the text "true" in any letter case. The default is
   * "true", so validation stays on unless the property is set to something else, such as "false"
   * or "yes".
   */
  private static final boolean validation
      = Boolean.valueOf(System.getProperty("javax.xml.parsers.validation","true")).booleanValue();
  private static final ErrorHandler defaultErrorHandler = new DefaultErrorHandler();

  public static final XMLReader newXMLReader() throws SAXException
  {
    try {
      SAXParserFactory spf = SAXParserFactory.newInstance();
      // With validation on, validity errors reach DefaultErrorHandler.error, which throws, so an
      // invalid document stops the parse instead of only being reported.
      spf.setValidating(validation);
      // do not resolve external general or parameter entities
      spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      XMLReader xmlReader = spf.newSAXParser().getXMLReader();
      // a DTD is read only where the entity resolver hands it in
      xmlReader.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
      xmlReader.setErrorHandler(defaultErrorHandler);
      return xmlReader;
    }
    catch (ParserConfigurationException e) {
      // Factory configuration failures surface as SAXException, the one checked exception this
      // method declares.
      throw new SAXException("Could not create XML parser");
    }
  }

  public static final String getNodeText(Node node)
  {
    // Text also covers CDATA sections, since CDATASection extends Text in DOM.
    if (node instanceof Text)
      return node.getNodeValue().trim();

    // normalize merges adjacent text nodes in the subtree and changes the document in place, so a
    // first child split into "ab" and "cd" is read as "abcd".
    if (node instanceof Element) {
      ((Element)node).normalize();
      Node child = node.getFirstChild();
      // An element whose first child is not text, such as one that starts with a comment or a
      // child element, yields "" even if text follows later.
      if (child != null && child instanceof Text)
	return child.getNodeValue().trim();
      else
	return "";
    }

    // Other node types, such as attributes or comments, give null, which callers can tell apart
    // from the "" of an element with no leading text.
    return null;
  }

  public static String getTextFor(Node root, String tag)
  {
    // The root itself is checked first, so asking an element for its own tag returns its text.
    // Otherwise only direct element children are searched, and the first match wins. Null means no
    // match, while "" means a match with no leading text.
    if (tag.equals(root.getNodeName()))
      return getNodeText(root);

    for (Node next = root.getFirstChild(); next != null;
	 next = next.getNextSibling()) {
      if (next.getNodeType() == Node.ELEMENT_NODE) {
	if (tag.equals(next.getNodeName()))
	  return getNodeText(next);
      }
    }

    return null;
  }

  public static Node getChildFor(Node root, String tag)
  {
    // Unlike getTextFor, this never matches the root itself. Only direct element children are
    // compared, in document order, and the first one named tag is returned.
    for (Node child = root.getFirstChild(); child != null; 
	 child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE) {
	if (tag.equals(child.getNodeName()))
	  return child;
      }
    }

    return null;
  }

  /**
   * Warnings are dropped, while errors and fatal errors are rethrown with a prefixed message, so
   * the first one ends the parse.
   */
  private static class DefaultErrorHandler implements ErrorHandler
  {
    public void warning(SAXParseException ex) throws SAXException
    {
    }

    public void error(SAXParseException ex) throws SAXException
    {
      String message = "ERROR: " + ex.getSystemId() + ":"
	  + ex.getLineNumber() + ": " + ex.getMessage();
      throw new SAXParseException(message, ex.getPublicId(), ex.getSystemId(), ex.getLineNumber(), ex.getColumnNumber());
    }

    public void fatalError(SAXParseException ex) throws SAXException
    {
      String message = "FATAL: " + ex.getSystemId() + ":"
	  + ex.getLineNumber() + ": " + ex.getMessage();
      throw new SAXParseException(message, ex.getPublicId(), ex.getSystemId(), ex.getLineNumber(), ex.getColumnNumber());
    }
  } /* DefaultErrorHandler */
}
