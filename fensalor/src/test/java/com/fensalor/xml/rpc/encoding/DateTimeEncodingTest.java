/*
 * Checks that xsd:dateTime values are written with the offset the calendar's zone has at that
 * instant, and that text with fractional seconds and an explicit zone decodes to the same instant
 * whatever the JVM default zone is. Each test passes one value through the singleton encode or
 * decode proxy on a fresh SOAP element, using element info built by the helper.
 */
package com.fensalor.xml.rpc.encoding;

import static org.junit.Assert.assertEquals;

import com.fensalor.xml.rpc.server.ElementInfo;
import com.fensalor.xml.rpc.server.WSDLTypeInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFactory;

import org.junit.Test;

/**
 * xsd:dateTime values through EncodeProxy and DecodeProxy.
 */
public class DateTimeEncodingTest {

    /**
     * Element info named d that maps xsd:dateTime to the given Java class name; the decode test
     * casts its result to Date because it asks for java.util.Date.
     */
    static ElementInfo dateTime(String javaTypeName) {
        WSDLTypeInfo type = new WSDLTypeInfo();
        type.setXmlTypeName("xsd:dateTime");
        type.setJavaTypeName(javaTypeName);
        ElementInfo info = new ElementInfo("d");
        info.setTypeInfo(type);
        return info;
    }

    @Test
    public void offsetIsTheOneInForceAtThatTime() throws Exception {
        // 2024-03-10 is the day New York changes to daylight saving time, at 02:00
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
        // 10:00 local on that day is after the 02:00 switch, so the daylight offset -04:00 must be
        // written, not the standard -05:00.
        cal.set(2024, Calendar.MARCH, 10, 10, 0, 0);
        SOAPElement element = SOAPFactory.newInstance().createElement("d");
        EncodeProxy.getInstance().encode(cal, dateTime("java.util.Calendar"), element);
        assertEquals("2024-03-10T10:00:00-04:00", element.getValue());
    }

    @Test
    public void fractionalSecondsKeepTheZone() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        // A non-UTC default would shift the result by hours if the zone in the text were ignored;
        // the finally block restores it for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // Both strings name the same whole second in UTC, since 20:00:05 at +08:00 is 12:00:05
            // at Z.
            String[] values = {"2004-04-04T12:00:05.5Z", "2004-04-04T20:00:05.123+08:00"};
            for (int i = 0; i < values.length; i++) {
                SOAPElement element = SOAPFactory.newInstance().createElement("d");
                element.addTextNode(values[i]);
                Date date = (Date) DecodeProxy.getInstance().decode(element, dateTime("java.util.Date"));
                // 2004-04-04T12:00:05Z; the fraction is dropped
                assertEquals(values[i], 1081080005000L, date.getTime());
            }
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
