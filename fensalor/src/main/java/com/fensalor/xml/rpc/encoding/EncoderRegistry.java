/*
 * HashMap from XML type name to Encoder; a repeated name replaces the old entry, and unknown names
 * yield null.
 */
package com.fensalor.xml.rpc.encoding;

import java.util.HashMap;

public class EncoderRegistry {

    private HashMap registry = new HashMap();

    public void registerEncoder(String type, Encoder encoder) {
        registry.put(type, encoder);
    }

    public Encoder getEncoder(String type) {
        return (Encoder)registry.get(type);
    }



}
