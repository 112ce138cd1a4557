package com.sina.free.sm.pro.model;

/**
 * saved defaults to false, and the other fields start null.
 */
public class Credentials {
    public String serverUrl;
    public String label;
    public String loginName;
    public String secret;
    public boolean saved = false;
}
