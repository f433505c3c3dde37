package com.fensalor.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Small helpers shared by the runtime.
 */
public class Utils {

    /**
     * Decodes %xx escapes (and '+') as UTF-8.
     */
    public static String urlDecode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
