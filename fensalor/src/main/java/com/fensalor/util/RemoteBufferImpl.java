package com.fensalor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A RemoteBuffer filled from a stream.
 */
public class RemoteBufferImpl implements RemoteBuffer {

    private byte[] bytes;

    /**
     * Reads in to its end; in is left open.
     */
    public RemoteBufferImpl(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileUtil.copy(in, out);
        bytes = out.toByteArray();
    }

    public byte[] getBytes() {
        return bytes;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(bytes);
    }
}
