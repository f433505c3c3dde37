/*
 * An attribute event that holds a qualified name and a value, both fixed by the constructor and
 * returned as they stand. Of the type tests, only isAttribute answers true, and each as...
 * conversion throws ClassCastException. XMLStreamUtils builds one of these for every attribute it
 * reads. writeAsEncodedUnicode serialises the attribute as it would appear inside a start tag.
 */
package com.fensalor.xml.stream.event;

import java.io.IOException;
import java.io.Writer;

import javax.xml.namespace.QName;
import javax.xml.stream.Location;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;

/**
 * An attribute event whose value can be changed after it was read. WSDLPublisher writes the
 * field value through reflection; the JDK's own attribute class cannot be changed that way on
 * Java 17.
 */
public class AttributeImpl implements Attribute {

    private QName name;

    /**
     * The field is not final and has no setter, so a reflective write is the only way to change it
     * after construction.
     */
    private String value;

    public AttributeImpl(QName name, String value) {
        this.name = name;
        this.value = value;
    }

    public QName getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Every attribute is reported as CDATA, whatever a DTD might declare for it.
     */
    public String getDTDType() {
        return "CDATA";
    }

    public boolean isSpecified() {
        return true;
    }

    public int getEventType() {
        return XMLStreamConstants.ATTRIBUTE;
    }

    /**
     * An attribute has no location of its own: that of its element is on the start element.
     */
    public Location getLocation() {
        // Callers must be ready for null here.
        return null;
    }

    public boolean isStartElement() {
        return false;
    }

    public boolean isAttribute() {
        return true;
    }

    public boolean isNamespace() {
        return false;
    }

    public boolean isEndElement() {
        return false;
    }

    public boolean isEntityReference() {
        return false;
    }

    public boolean isProcessingInstruction() {
        return false;
    }

    public boolean isCharacters() {
        return false;
    }

    public boolean isStartDocument() {
        return false;
    }

    public boolean isEndDocument() {
        return false;
    }

    public StartElement asStartElement() {
        throw new ClassCastException("an attribute is not a start element");
    }

    public EndElement asEndElement() {
        throw new ClassCastException("an attribute is not an end element");
    }

    public Characters asCharacters() {
        throw new ClassCastException("an attribute is not characters");
    }

    public QName getSchemaType() {
        return null;
    }

    /**
     * Writes prefix:name="value", escaping the value.
     */
    public void writeAsEncodedUnicode(Writer writer) throws XMLStreamException {
        try {
            String prefix = name.getPrefix();
            // A QName never has a null prefix; an unprefixed name has "" and is written without a
            // colon, while soap:location keeps its prefix.
            if (prefix.length() > 0) {
                writer.write(prefix);
                writer.write(':');
            }
            writer.write(name.getLocalPart());
            writer.write("=\"");
            // Only <, & and " are escaped, because > and ' are legal inside a double-quoted value;
            // for example a&"b is written as a&amp;&quot;b.
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                switch (c) {
                case '<':
                    writer.write("&lt;");
                    break;
                case '&':
                    writer.write("&amp;");
                    break;
                case '"':
                    writer.write("&quot;");
                    break;
                default:
                    writer.write(c);
                }
            }
            writer.write('"');
        } catch (IOException e) {
            // The interface method declares only XMLStreamException, so I/O failures from the
            // writer are wrapped in one.
            throw new XMLStreamException(e);
        }
    }
}
