package com.fensalor.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Small helpers shared by the runtime.
 */
public class Utils {

    /**
     * Decodes %xx escapes as UTF-8; a '+' stays a '+', as in a URL path.
     */
    public static String urlDecode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
