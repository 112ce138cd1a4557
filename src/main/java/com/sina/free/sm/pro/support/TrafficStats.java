/*
 * Running totals of uploaded and downloaded bytes kept in static fields; the add methods are
 * synchronized on the class so that concurrent additions aren't lost.
 */
package com.sina.free.sm.pro.support;

public class TrafficStats {
    private static long uploadedBytes;
    private static long downloadedBytes;

    public static long getUploadedBytes()
    {
        return uploadedBytes;
    }

    /**
     * The count is added as given; nothing here checks its sign, so a negative count lowers the
     * total.
     */
    public static synchronized void addUploadedBytes(long count)
    {
        uploadedBytes += count;
    }

    public static long getDownloadedBytes()
    {
        return downloadedBytes;
    }

    public static synchronized void addDownloadedBytes(long count)
    {
        downloadedBytes += count;
    }
}
