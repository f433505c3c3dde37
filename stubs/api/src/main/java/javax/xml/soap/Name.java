// Stand-in for the SAAJ 1.1 API interface javax.xml.soap.Name (only the members the code uses).
package javax.xml.soap;

/**
 * An XML name: a local name, a namespace prefix and a namespace URI.
 */
public interface Name {

    String getLocalName();

    String getQualifiedName();

    String getPrefix();

    String getURI();
}
