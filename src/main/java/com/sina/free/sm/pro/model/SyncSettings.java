package com.sina.free.sm.pro.model;

import java.io.Serializable;

public class SyncSettings
    implements Serializable
{

    public SyncSettings()
    {
        // Defaults are realtime mode, notify on new mail, visible and not silent.
        syncMode = 1;
        notifyOnNew = true;
        visible = true;
        silent = false;
    }

    /**
     * syncMode 1 is realtime and 0 is manual; every other value counts as periodic.
     */
    public boolean isRealtime()
    {
        return syncMode == 1;
    }

    public boolean isManual()
    {
        return syncMode == 0;
    }

    public boolean isPeriodic()
    {
        return !isRealtime() && !isManual();
    }

    /**
     * Modes 2 to 5 give 10 min, 30 min, 1 h and 2 h. Realtime, manual and unlisted periodic modes
     * such as 6 keep the 6-minute default of 360000 ms.
     */
    public long getIntervalMillis()
    {
        long resultMillis = 360000L;
        if(!isPeriodic())
            return resultMillis;
        switch(syncMode)
        {
        case 2:
            resultMillis = 600000L;
            break;

        case 3:
            resultMillis = 1800000L;
            break;

        case 4:
            resultMillis = 3600000L;
            break;

        case 5:
            resultMillis = 7200000L;
            break;
        }
        return resultMillis;
    }

    /**
     * Compares only silent, port, priority, maxSize, folderId, useSsl, host, retryCount,
     * notifyOnNew and timeoutSeconds; syncMode and the remaining fields do not affect equality.
     */
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj == null)
            return false;
        if(getClass() != obj.getClass())
            return false;
        SyncSettings t = (SyncSettings)obj;
        if(silent != t.silent)
            return false;
        if(port != t.port)
            return false;
        if(priority != t.priority
         || maxSize != t.maxSize
         || folderId != t.folderId
         || useSsl != t.useSsl)
            return false;
        if(host == null)
        {
            if(t.host != null)
                return false;
        } 
        else
        if(!host.equals(t.host))
            return false;
        if(retryCount != t.retryCount
         || notifyOnNew != t.notifyOnNew)
            return false;
        return timeoutSeconds == t.timeoutSeconds;
    }

    /**
     * Hashes the equality fields except useSsl, so equal objects still get equal hashes. 1231 and
     * 1237 are the values Boolean.hashCode uses.
     */
    @Override
    public int hashCode()
    {
        int prime = 31;
        int resultCode = 1;
        resultCode = 31 * resultCode + (silent ? 1231 : 1237);
        resultCode = 31 * resultCode + port;
        resultCode = 31 * resultCode + priority;
        resultCode = 31 * resultCode + maxSize;
        resultCode = 31 * resultCode + folderId;
        resultCode = 31 * resultCode + (host != null ? host.hashCode() : 0);
        resultCode = 31 * resultCode + retryCount;
        resultCode = 31 * resultCode + (notifyOnNew ? 1231 : 1237);
        resultCode = 31 * resultCode + timeoutSeconds;
        return resultCode;
    }

    public int syncMode;
    public int port;
    public int retryCount;
    public boolean verified;
    public boolean signed;
    public boolean notifyOnNew;
    public boolean silent;
    public boolean cached;
    public boolean compressed;
    public int maxSize;
    public int timeoutSeconds;
    public boolean visible;
    public int priority;
    public int folderId;
    public int maxItems;
    public String host;
    public boolean useSsl;
    public boolean autoDelete;
    public boolean useProxy;
    public String proxyHost;
    public String userName;
    public boolean secure;
}
