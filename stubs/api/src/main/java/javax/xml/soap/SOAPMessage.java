// Stand-in for the SAAJ 1.1 API class javax.xml.soap.SOAPMessage (only the members the code
// implements or calls).
package javax.xml.soap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

/**
 * A SOAP message: the SOAP part, any attachments and the MIME headers of the whole message.
 */
public abstract class SOAPMessage {

    public abstract void setContentDescription(String description);

    public abstract String getContentDescription();

    public abstract SOAPPart getSOAPPart();

    public abstract void removeAllAttachments();

    public abstract int countAttachments();

    public abstract Iterator getAttachments();

    /**
     * Returns the attachments whose headers match all of the given headers.
     */
    public abstract Iterator getAttachments(MimeHeaders headers);

    public abstract void addAttachmentPart(AttachmentPart attachmentPart);

    public abstract AttachmentPart createAttachmentPart();

    public abstract MimeHeaders getMimeHeaders();

    /**
     * Brings the message's stored form and headers up to date with its content.
     */
    public abstract void saveChanges() throws SOAPException;

    public abstract boolean saveRequired();

    public abstract void writeTo(OutputStream out) throws SOAPException, IOException;
}
