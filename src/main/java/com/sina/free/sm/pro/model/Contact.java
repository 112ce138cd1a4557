/*
 * Serializable, cloneable contact or account record whose identity rests on id alone; equals and
 * hashCode both read only that field.
 */
package com.sina.free.sm.pro.model;

import java.io.Serializable;

public class Contact
    implements Serializable, Cloneable
{
	/**
	 * Quotes the name and wraps the address in angle brackets, so name x and address y@z give
	 * "x"<y@z>; a null field prints as null.
	 */
	public String formatWithName() {
		return "\"" + name + "\"<" + address + ">";
	}

    /**
     * Object.clone makes a shallow copy, so the copy shares the same String field references.
     */
    public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

    /**
     * True only when the argument's id is non-null and equal to this id; name, address and every
     * other field are ignored.
     */
    public boolean equals(Object another)
    {
    	Contact anotherContact = (Contact) another;
        if (anotherContact != null
            && anotherContact.id != null
            && anotherContact.id.equals(id)) {
            return true;
        }
        return false;

    }

    public int hashCode()
    {
        return id == null ? -1 : id.hashCode();
    }

    public String toString()
    {
        return "id=" + id + ";type=" + type + ";address=" + address + ";receive=" + receive + ";send=" + send
                + ";defaultSet=" + defaultSet + ";";
    }

    public String id;
    public int type = 1;
    public String name;
    public String email;
    public String password;
    public String login;
    public String note;
    public boolean defaultSet;
    public int sortOrder;
    public String address;
    public int status;
    public int sendPort;
    public String accountName;
    public int receivePort;
    public String  receive;
    public String  send ;
    public boolean receiveSsl = false;
    public boolean sendSsl = false;
    public String  sortKey="0";
}
