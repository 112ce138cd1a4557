package com.sina.free.sm.pro.model;

/**
 * anonymous defaults to false, and the other fields start null.
 */
public class Credentials {
    public String mode;
    public String label;
    public String loginName;
    public String secret;
    public boolean anonymous = false;
}
