/*
 * Inflates a whole zlib record into a byte array, reading in 4096-byte chunks until the stream
 * ends. The buffer size does not limit the size of the output. Corrupt input fails with an
 * IOException from the inflater.
 */
package com.sina.free.sm.pro.support;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * Undoes the compression of a protocol record whose "compressed" flag is 1. Choice made here, and used the
 * same by the mail-service stand-in: zlib (java.util.zip Deflater/Inflater).
 */
public class Decompressor {
    public static byte[] decompress(byte[] data) throws IOException {
        InputStream in = new InflaterInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
