/*
 * Writes a Date or Calendar as the text of a SOAP element typed xsd:dateTime, adding the type
 * attribute first so it appears even when the value is null.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.Encoder;
import com.fensalor.xml.rpc.encoding.EncodingConstants;

import java.util.Calendar;
import java.util.Date;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

public class DateEncoder implements Encoder {
    static StringManager sm =
        StringManager.getManager("com.fensalor.xml.rpc.encoding.soapencoding");
                    
    /**
     * Never changed within this class, so the type attribute is written on every call.
     */
    private boolean nodeType = true;
    
	public void encode(Object obj, SOAPElement content) throws SOAPException {
		if(nodeType) { //add a attribute
			content.addAttribute(EncodingConstants.ATTR_TYPE_NAME, "xsd:dateTime");
		}
		if(obj == null) {
			return;
		}
		//add textnode.
		Calendar c = null;
		if(obj instanceof Date) {
			Date date = (Date) obj;
			// A Date carries no zone, so it is wrapped in a Calendar in the default time zone
			// before formatting.
			c = Calendar.getInstance();
			c.setTime(date);
		}
		else if(obj instanceof Calendar) {
		    c = (Calendar) obj;
		}
		else {
		    // Any other input type stops encoding here, after the type attribute has already been
		    // added.
		    throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.intputObjTypeError",
		                                     "java.util.Date or java.util.Calendar "+obj));
		}
		content.addTextNode(CalendarEncoder.getString(c));
	}
}
