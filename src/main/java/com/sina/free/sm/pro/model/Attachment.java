/*
 * Attachment record plus key-name strings that are static but not final, so one assignment changes
 * them for every reader.
 */
package com.sina.free.sm.pro.model;

public class Attachment{
    
    public static  String keyId = "id";
    public static  String keyName = "name";
    public static  String keyExtension = "extension";
    public static  String keySubscribe = "subscribe";
    
    public String id;
    public String name;
    public String extension;
    public boolean subscribed;
}
