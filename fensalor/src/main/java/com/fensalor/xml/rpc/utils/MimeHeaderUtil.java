package com.fensalor.xml.rpc.utils;

import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;

/**
 * Copies MIME headers between servlet requests or responses and SAAJ MimeHeaders.
 */
public class MimeHeaderUtil {

    /**
     * Every value of every request header, in the order the request gives them.
     */
    public static MimeHeaders getHeaders(HttpServletRequest req) {
        MimeHeaders headers = new MimeHeaders();
        Enumeration names = req.getHeaderNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            Enumeration values = req.getHeaders(name);
            while (values.hasMoreElements())
                headers.addHeader(name, (String) values.nextElement());
        }
        return headers;
    }

    /**
     * Adds every header to the response; a name with several values is sent several times.
     */
    public static void putHeaders(MimeHeaders headers, HttpServletResponse resp) {
        for (Iterator it = headers.getAllHeaders(); it.hasNext();) {
            MimeHeader header = (MimeHeader) it.next();
            resp.addHeader(header.getName(), header.getValue());
        }
    }
}
