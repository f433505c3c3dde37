// Stand-in for the SAAJ 1.1 API class javax.xml.soap.SOAPPart (only the members the code
// implements or calls).
package javax.xml.soap;

import java.util.Iterator;

import javax.xml.transform.Source;

/**
 * The SOAP part of a message: the envelope plus its MIME headers.
 */
public abstract class SOAPPart {

    public abstract SOAPEnvelope getEnvelope() throws SOAPException;

    /**
     * Returns the first value of the Content-Id header, or null when there is none.
     */
    public String getContentId() {
        String[] values = getMimeHeader("Content-Id");
        if (values != null && values.length > 0)
            return values[0];
        return null;
    }

    public abstract void removeMimeHeader(String header);

    public abstract void removeAllMimeHeaders();

    public abstract String[] getMimeHeader(String name);

    public abstract void setMimeHeader(String name, String value);

    public abstract void addMimeHeader(String name, String value);

    public abstract Iterator getAllMimeHeaders();

    public abstract Iterator getMatchingMimeHeaders(String[] names);

    public abstract Iterator getNonMatchingMimeHeaders(String[] names);

    public abstract void setContent(Source source) throws SOAPException;

    public abstract Source getContent() throws SOAPException;
}
