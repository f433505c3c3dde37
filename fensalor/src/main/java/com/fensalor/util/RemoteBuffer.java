package com.fensalor.util;

import java.io.InputStream;
import java.io.Serializable;

/**
 * The content of a file (e.g. an application archive) held in memory, so that it can be handed
 * over with a management call.
 */
public interface RemoteBuffer extends Serializable {

    /**
     * Returns the bytes held.
     */
    byte[] getBytes();

    /**
     * Returns a new stream over the bytes held.
     */
    InputStream getInputStream();
}
