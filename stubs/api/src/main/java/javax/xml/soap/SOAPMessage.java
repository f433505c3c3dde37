// Stand-in for the SAAJ 1.1 API class javax.xml.soap.SOAPMessage (only the members the code
// implements or calls, and createAttachmentPart(Object, String) for its tests).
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

    /**
     * Creates an attachment holding the given content of the given content type; it is not added
     * to the message.
     */
    public AttachmentPart createAttachmentPart(Object content, String contentType) {
        AttachmentPart attachment = createAttachmentPart();
        attachment.setContent(content, contentType);
        return attachment;
    }

    public abstract MimeHeaders getMimeHeaders();

    /**
     * Brings the message's stored form and headers up to date with its content.
     */
    public abstract void saveChanges() throws SOAPException;

    public abstract boolean saveRequired();

    public abstract void writeTo(OutputStream out) throws SOAPException, IOException;
}
