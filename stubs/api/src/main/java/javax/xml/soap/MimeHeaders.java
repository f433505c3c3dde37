// Stand-in for the SAAJ 1.1 API class javax.xml.soap.MimeHeaders (only the members the code uses).
package javax.xml.soap;

import java.util.Iterator;
import java.util.Vector;

/**
 * An ordered list of MIME headers. Names are compared ignoring case; a name may occur more than
 * once.
 */
public class MimeHeaders {

    private Vector headers = new Vector();

    public MimeHeaders() {
    }

    /**
     * Returns every value of the named header in order, or null when there is none.
     */
    public String[] getHeader(String name) {
        Vector values = new Vector();
        for (int i = 0; i < headers.size(); i++) {
            MimeHeader header = (MimeHeader) headers.elementAt(i);
            if (header.getName().equalsIgnoreCase(name))
                values.addElement(header.getValue());
        }
        if (values.size() == 0)
            return null;
        String[] result = new String[values.size()];
        values.copyInto(result);
        return result;
    }

    /**
     * Replaces the first header of this name and removes the others; adds the header at the end
     * when there is none.
     */
    public void setHeader(String name, String value) {
        boolean found = false;
        for (int i = 0; i < headers.size(); i++) {
            MimeHeader header = (MimeHeader) headers.elementAt(i);
            if (header.getName().equalsIgnoreCase(name)) {
                if (!found) {
                    headers.setElementAt(new MimeHeader(header.getName(), value), i);
                    found = true;
                } else {
                    headers.removeElementAt(i--);
                }
            }
        }
        if (!found)
            addHeader(name, value);
    }

    /**
     * Adds the header after the last header of the same name, or at the end when there is none.
     */
    public void addHeader(String name, String value) {
        int pos = headers.size();
        for (int i = headers.size() - 1; i >= 0; i--) {
            MimeHeader header = (MimeHeader) headers.elementAt(i);
            if (header.getName().equalsIgnoreCase(name)) {
                pos = i + 1;
                break;
            }
        }
        headers.insertElementAt(new MimeHeader(name, value), pos);
    }

    /**
     * Removes every header of this name.
     */
    public void removeHeader(String name) {
        for (int i = 0; i < headers.size(); i++) {
            MimeHeader header = (MimeHeader) headers.elementAt(i);
            if (header.getName().equalsIgnoreCase(name))
                headers.removeElementAt(i--);
        }
    }

    public void removeAllHeaders() {
        headers.removeAllElements();
    }

    /**
     * Returns an iterator over all the MimeHeader objects, in order.
     */
    public Iterator getAllHeaders() {
        return headers.iterator();
    }

    /**
     * Returns the headers whose name is one of the given names.
     */
    public Iterator getMatchingHeaders(String[] names) {
        return select(names, true);
    }

    /**
     * Returns the headers whose name is none of the given names.
     */
    public Iterator getNonMatchingHeaders(String[] names) {
        return select(names, false);
    }

    private Iterator select(String[] names, boolean match) {
        Vector selected = new Vector();
        for (int i = 0; i < headers.size(); i++) {
            MimeHeader header = (MimeHeader) headers.elementAt(i);
            boolean found = false;
            for (int j = 0; j < names.length; j++) {
                if (header.getName().equalsIgnoreCase(names[j])) {
                    found = true;
                    break;
                }
            }
            if (found == match)
                selected.addElement(header);
        }
        return selected.iterator();
    }
}
