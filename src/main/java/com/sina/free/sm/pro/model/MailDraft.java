/*
 * Plain record of an address, a type, a regex flag and an id.
 */
package com.sina.free.sm.pro.model;

public class MailDraft
{

    public MailDraft()
    {
    }

    public String address;
    public int type;
    public boolean regex;
    public String id;
}
