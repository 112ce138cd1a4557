/*
 * Serializable mail summary whose equality and hash depend only on number and summary, so two
 * entries that differ only in uri or data compare equal.
 */
package com.sina.free.sm.pro.model;

import java.io.Serializable;

public class MailInfo implements Serializable {


    public String uri;
    public String email;
    public String name;
    public long length;
    public String storage;
    public String summary;
    public byte[] data;
    public int number;
    public int status;

    public String toString() {
        StringBuilder b = new StringBuilder(512);
        b.append("email=").append(email);
        b.append(";number=").append(number);
        b.append(";name=").append(name);
        b.append(";length=").append(length);
        b.append(";summary=").append(summary);
        b.append(";storage=").append(storage);
        b.append(";uri=").append(uri);
        return b.toString();
    }

    /**
     * Requires the exact same class, an equal number, and summaries that are both null or equal by
     * String.equals.
     */
    public boolean equals(Object o) {
        if(this==o)return true;
        if(o==null)return false;
        if(getClass() !=o.getClass())return false;
        MailInfo other=(MailInfo)o;
        if(number!=other.number)return false;
        if(summary==null){
            if(other.summary!=null)return false;
        }else if(!summary.equals(other.summary))return false;
        return true;
    }

    /**
     * For number 2 and a null summary: 31*1+2 = 33, then 31*33+0 = 1023.
     */
    public int hashCode(){
        final int prime =31;
        int result=1;
        result=prime*result+number;
        result=prime*result+((summary==null)?0:summary.hashCode());
        return result;
    }


}
