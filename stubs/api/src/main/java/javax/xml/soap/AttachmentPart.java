// Stand-in for the SAAJ 1.1 API class javax.xml.soap.AttachmentPart (its abstract members, which
// the code implements).
package javax.xml.soap;

import java.util.Iterator;

import javax.activation.DataHandler;

/**
 * One attachment of a SOAP message: MIME headers plus content.
 */
public abstract class AttachmentPart {

    public abstract int getSize() throws SOAPException;

    public abstract void clearContent();

    public abstract Object getContent() throws SOAPException;

    public abstract void setContent(Object object, String contentType);

    public abstract DataHandler getDataHandler() throws SOAPException;

    public abstract void setDataHandler(DataHandler dataHandler);

    public abstract void removeMimeHeader(String header);

    public abstract void removeAllMimeHeaders();

    public abstract String[] getMimeHeader(String name);

    public abstract void setMimeHeader(String name, String value);

    public abstract void addMimeHeader(String name, String value);

    public abstract Iterator getAllMimeHeaders();

    public abstract Iterator getMatchingMimeHeaders(String[] names);

    public abstract Iterator getNonMatchingMimeHeaders(String[] names);
}
