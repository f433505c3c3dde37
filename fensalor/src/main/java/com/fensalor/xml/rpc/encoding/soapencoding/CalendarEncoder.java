/*
 * Writes a Calendar as xsd:dateTime text: the local time to the second in the calendar's own zone,
 * followed by a "+hh:mm" or "-hh:mm" offset. encode adds the type attribute, casts, and calls
 * getString, which formats with a clone of the shared pattern and then appends the offset that
 * getTimeZone computes.
 */
package com.fensalor.xml.rpc.encoding.soapencoding;

import com.fensalor.util.StringManager;
import com.fensalor.xml.rpc.encoding.Encoder;
import com.fensalor.xml.rpc.encoding.EncodingConstants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.rpc.JAXRPCException;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

/**
 * 日历的编码器
 */
public class CalendarEncoder implements Encoder {

    static StringManager sm=StringManager.getManager("com.fensalor.xml.rpc.encoding.soapencoding");

    /** 是否写元素类型 */
    private boolean nodeType=true;

    /**
     * The pattern has no zone and no milliseconds; the offset suffix is appended separately by
     * getTimeZone.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    public void encode(Object obj,SOAPElement element)throws SOAPException{
         if(nodeType){
             element.addAttribute(EncodingConstants.ATTR_TYPE_NAME,"xsd:dateTime");
         }
         if(obj==null) return;
         try{
             Calendar c=(Calendar)obj;
             element.addTextNode(getString(c));
             return;
         }catch(ClassCastException cce){
             throw new JAXRPCException(sm.get("rpc.encoding.soapencoding.intputObjTypeError","java.util.Calendar "+obj));
         }
    }
    
    static String getString(Calendar calendar){
        Date date=calendar.getTime();
        StringBuffer sb=new StringBuffer();
        // 按日历自身的时区格式化，与后面追加的时区偏移一致
        SimpleDateFormat format=(SimpleDateFormat)sdf.clone();
        // The time zone is set on the clone, so the shared static sdf that every call copies keeps
        // its own zone.
        format.setTimeZone(calendar.getTimeZone());
        sb.append(format.format(date) );
        getTimeZone(calendar,sb);
        return sb.toString() ;
    }
    
    private static void getTimeZone(Calendar calendar, StringBuffer stringbuffer){
        int offset = 0;
        // When all these fields are set, the zone offset plus the daylight offset for that instant
        // is used. Otherwise only the zone's raw offset is used, without daylight saving.
        if (calendar.isSet(Calendar.ERA) && calendar.isSet(Calendar.YEAR)
                && calendar.isSet(Calendar.MONTH) && calendar.isSet(Calendar.DAY_OF_MONTH) 
                && calendar.isSet(Calendar.DAY_OF_WEEK)
                && calendar.isSet(Calendar.MILLISECOND))
            offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        else
            offset = calendar.getTimeZone().getRawOffset();
        boolean negative = false;
        if (offset < 0) {
            offset *= -1;
            negative = true;
        }
        // Splits the absolute offset into parts and drops the seconds and milliseconds. For
        // example, -19800000 ms becomes 19800 s, then 330 min, giving minutes 30 and hours 5,
        // written "-05:30". A zero offset is written "+00:00".
        int millis  = offset % 1000;
        offset      = (offset - millis) / 1000;
        int seconds = offset % 60;
        offset      = (offset - seconds) / 60;
        int minutes = offset % 60;
        int hours = (offset - minutes) / 60;
        if (negative)
            stringbuffer.append('-');
        else
            stringbuffer.append('+');
        if (hours < 10)
            stringbuffer.append('0');
        stringbuffer.append(hours);
        stringbuffer.append(':');
        if (minutes < 10)
            stringbuffer.append('0');
        stringbuffer.append(minutes);
    } 
}
