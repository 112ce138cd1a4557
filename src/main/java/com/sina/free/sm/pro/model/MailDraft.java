package com.sina.free.sm.pro.model;

/**
 * Plain holder whose fields start as null, 0 or false.
 */
public class MailDraft
{

    public MailDraft()
    {
    }

    public String content;
    public int count;
    public boolean read;
    public String title;
}
