/*
 * Serializable mail message record keyed by mailId: equals and hashCode read only that field, so
 * copies of one message collapse together in sets and maps. state 0 means unread, and markRead
 * sets it to 1. copyFrom refreshes a few display flags and the subject from another instance
 * without touching identity.
 */
package com.sina.free.sm.pro.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

public class MailItem implements Serializable,Comparator
{

    public boolean systemMail;
    public String cc;
    public ArrayList attachments;
    public boolean html;
    public String originalId;
    public int folder;
    public int state;
    public String toAddr;
    public String account;
    public int size;
    public boolean flagged;
    public String subject;
    public boolean hasContent;
    public int originalFolder;
    public String mailId;
    public String fromAddr;
    public boolean replied;
    public int sentStatus;
    public byte raw[];
    public int deleteTag;
    public boolean starred;
    public long time;
    public boolean marked;
    public boolean hasAttach;
    public boolean forwarded;
    public String replyAddr;
    public String bcc;
    /**
     * Not stored; the editor clears it on a mail it opens again.
     */
    public boolean sent;

    /**
     * Casts both arguments to MailItem, so any other type throws ClassCastException, then
     * delegates to compareItems.
     */
    @Override
    public int compare(Object previous, Object next)
    {
        return compareItems((MailItem) previous, (MailItem) next);
    }
    
    public int compareItems(MailItem previous, MailItem next)
    {
        return 0;
    }
    
    /**
     * Any state other than 0, not only 1, counts as read.
     */
    public boolean isUnread()
    {
        return state == 0;
    }

    public void markRead()
    {
        state = 1;
    }

    /**
     * Two items match when both mailIds are null or are equal by String.equals; all other fields
     * are ignored.
     */
    public boolean equals(Object o)
    {
        if(this == o)
            return true;
        if(o == null)
            return false;
        if(getClass() != o.getClass())
            return false;
        MailItem other = (MailItem)o;
        if(mailId == null)
        {
            if(other.mailId != null)
                return false;
        } else
        if(!mailId.equals(other.mailId))
            return false;
            return true;
    }

    /**
     * Computes 31 + mailId.hashCode(), the same as 31*1 + h; a null mailId gives 31, consistent
     * with equals treating two null ids as equal.
     */
    public int hashCode()
    {
        int i = 1;
        int j = 31;
        int k = 0;
        if(mailId != null)
            k = mailId.hashCode();
        int l = k + j;
        i = l;
        return i;
    }

    public MailItem()
    {
        // Starts attachments as an empty list so callers may add to it without a null check.
        attachments = new ArrayList();
    }

    /**
     * Log-style dump of identity, addressing, time and flags; the body, cc, bcc and raw bytes are
     * left out.
     */
    public String toString()
    {
        StringBuilder b = new StringBuilder(512);
        b.append("id=").append(mailId);
        b.append(";account=").append(account);
        b.append(";subject=").append(subject);
        b.append(";fromaddr=").append(fromAddr);
        b.append(";toaddr=").append(toAddr);
        b.append(";time=").append(time);
        b.append(";hasattach=").append(hasAttach);
        b.append(";hascontent=").append(hasContent);
        b.append(";");
        return b.toString();
    }

    /**
     * Copies only marked, subject, replied and forwarded; a null source leaves this item unchanged.
     */
    public void copyFrom(MailItem mail)
    {
        if(mail == null)
        {
            return;
        } else {
            marked = mail.marked;
            subject = mail.subject;
            replied = mail.replied;
            forwarded = mail.forwarded;
            return;
        }
    }

}
