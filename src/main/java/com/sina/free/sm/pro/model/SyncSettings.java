/*
 * Serializable sync and notification preferences. syncMode selects the check style: 0 is manual, 1
 * is realtime, and any other value is periodic, with the delay that getIntervalMillis maps from
 * the mode. equals and hashCode cover a fixed subset of fields, so two settings that differ only
 * in mode or notification flags still compare equal.
 */
package com.sina.free.sm.pro.model;

import java.io.Serializable;

public class SyncSettings
    implements Serializable
{

    public SyncSettings()
    {
        // Defaults are realtime mode, useSignature, startOnBoot and not workTimeOnly.
        syncMode = 1;
        useSignature = true;
        startOnBoot = true;
        workTimeOnly = false;
    }

    public boolean isRealtime()
    {
        return syncMode == 1;
    }

    public boolean isManual()
    {
        return syncMode == 0;
    }

    /**
     * True for every mode except 0 and 1, including values such as 6 or -1 that have no interval
     * case.
     */
    public boolean isPeriodic()
    {
        return !isRealtime() && !isManual();
    }

    public long getIntervalMillis()
    {
        // 360000 ms, six minutes, is returned for manual, realtime and any periodic mode outside 2
        // to 5.
        long resultMillis = 360000L;
        if(!isPeriodic())
            return resultMillis;
        // Mode 2 gives ten minutes, 3 thirty minutes, 4 one hour and 5 two hours; for example,
        // mode 3 yields 1800000 ms.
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
     * Compares only workTimeOnly, keepMails, download, workEnd, filterType, htmlMails, signature,
     * workStart, useSignature and workDays; syncMode and the others do not affect equality.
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
        if(workTimeOnly != t.workTimeOnly)
            return false;
        if(keepMails != t.keepMails)
            return false;
        if(download != t.download
         || workEnd != t.workEnd
         || filterType != t.filterType
         || htmlMails != t.htmlMails)
            return false;
        if(signature == null)
        {
            if(t.signature != null)
                return false;
        } 
        else
        if(!signature.equals(t.signature))
            return false;
        if(workStart != t.workStart
         || useSignature != t.useSignature)
            return false;
        return workDays == t.workDays;
    }

    /**
     * Hashes the equality fields except htmlMails, so equal objects still get equal hashes. 1231 and
     * 1237 are the values Boolean.hashCode uses.
     */
    @Override
    public int hashCode()
    {
        int prime = 31;
        int resultCode = 1;
        // Folds fields in the order equals checks them, starting at 1 and multiplying by 31 before
        // each addition; with workTimeOnly false the first step gives 31 + 1237 = 1268.
        resultCode = 31 * resultCode + (workTimeOnly ? 1231 : 1237);
        resultCode = 31 * resultCode + keepMails;
        resultCode = 31 * resultCode + download;
        resultCode = 31 * resultCode + workEnd;
        resultCode = 31 * resultCode + filterType;
        resultCode = 31 * resultCode + (signature != null ? signature.hashCode() : 0);
        resultCode = 31 * resultCode + workStart;
        resultCode = 31 * resultCode + (useSignature ? 1231 : 1237);
        resultCode = 31 * resultCode + workDays;
        return resultCode;
    }

    /**
     * Read by isRealtime, isManual, isPeriodic and getIntervalMillis, but not by equals or
     * hashCode.
     */
    public int syncMode;
    public int keepMails;
    public int workStart;
    public boolean verified;
    public boolean notifySound;
    public boolean useSignature;
    public boolean workTimeOnly;
    public boolean notifyLed;
    public boolean notifyVibrate;
    public int workEnd;
    public int workDays;
    public boolean startOnBoot;
    public int download;
    public int filterType;
    public int maxItems;
    public String signature;
    public boolean htmlMails;
    public boolean selfBcc;
    public boolean deleteConfirm;
    public String storagePath;
    public String ringtone;
    public boolean autoReply;
}
