/*
 * Turns the text of an xsd:dateTime element into a Calendar or a Date. The regex checks the shape
 * of the value and pulls out any zone suffix. SimpleDateFormat then reads the leading date and
 * time in that zone. The element's declared Java type picks which object comes back.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.Decoder;
import com.fensalor.xml.rpc.server.ElementInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;

public class DateTimeDecoder implements Decoder {
    private static StringManager sm =
        StringManager.getManager("com.fensalor.xml.rpc.encoding.soapencoding");
    
    /**
     * Compiled once per instance in the constructor and reused by every decode call.
     */
    private Pattern pattern;
    
    /**
     * Date, "T", time with optional fractional seconds, then an optional zone, with group 1
     * holding the whole zone. The pattern is anchored only at the start.
     */
    private static final String regex = "^\\d{1,4}-\\d{1,2}-\\d{1,2}T\\d{1,2}:\\d{1,2}:\\d{1,2}(?:\\.\\d+)?((Z)|([+-]\\d{1,2}:\\d{2}))?";
    
    /**
     * Has no fraction or zone field, so the parse reads only this leading part of the value; the
     * zone is applied separately through setTimeZone.
     */
    private static final String dateformat="yyyy-MM-dd'T'HH:mm:ss";
    
    
    public DateTimeDecoder() {
        try {
            pattern=Pattern.compile(regex);
        }catch(PatternSyntaxException pse) {
            throw new JAXRPCException("DateTimeDecoder construct error!",pse);
        } 
    }

	/**
	 * @param content
	 * @param elementInfo
	 * @throws JAXRPCException
	 * @throws IllegalArgumentException
	 */
	public Object decode(SOAPElement content, ElementInfo elementInfo) throws JAXRPCException, IllegalArgumentException {
        if (content == null) {
            throw new IllegalArgumentException(
	           sm.get("rpc.encoding.soapencoding.decoder.illegalargument",
	                   "DateTimeDecoder.decode()", 
	                   "content", "null"));    
		}
		String value = content.getValue();
		// A null value is a format error, while an empty string decodes to null.
		if (value == null) {
		    throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.formaterror",
		                                     "DateTime",
		                                     "null"));
		}
		if ("".equals(value) || value == null)
		    return null;
		        
		Calendar result = new GregorianCalendar(); 
		SimpleDateFormat sdf = new SimpleDateFormat(dateformat);
		Date date = null;
		TimeZone tz = null;		
		Matcher m = pattern.matcher(value);
		
		// find succeeds only if the value starts with a date-time; any text after the match is not
		// checked.
		if(m.find()) {
			// Example: "2004-03-01T10:00:00+08:00" gives group 1 "+08:00", the zone "GMT+08:00"
			// and a parsed instant of 02:00 UTC; with no suffix the default zone is used.
			if (m.group(1) != null) {
				if (m.group().equals("Z"))
					tz = TimeZone.getTimeZone("GMT");
				else 
				    tz = TimeZone.getTimeZone("GMT"+m.group(1));				
			}
			else
				tz = TimeZone.getDefault();
			// interpret the local part of the value in the zone it names
			sdf.setTimeZone(tz);
			try {
				date = sdf.parse(value);  		    	    
			}catch(ParseException pe) {
			    throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.formaterror",
                                                 "DateTime",
                                                 value), pe);
			}
			
			// Setting the zone after the time keeps the instant and makes the calendar's fields
			// read in the value's own zone.
			result.setTime(date);
			result.setTimeZone(tz);
			
			// elementInfo and its type info must be non-null here; a Java type name ending in
			// "Date" gets a java.util.Date, and any other name gets the Calendar.
			if (elementInfo.getTypeInfo().getJavaTypeName().endsWith("Date")) {
				return result.getTime();
			}
			else
				return result;
		}
		else{
		    throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.decoder.formaterror",
		                                     "DateTime",
		                                     value));
		}		
	}
	
	
}
