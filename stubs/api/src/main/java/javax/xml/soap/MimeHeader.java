// Stand-in for the SAAJ 1.1 API class javax.xml.soap.MimeHeader.
package javax.xml.soap;

/**
 * One MIME header: a name and a value.
 */
public class MimeHeader {

    private String name;
    private String value;

    public MimeHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
