/*
 * Serializable set of five independent change flags, each with a plain getter and setter.
 * hasAnyChanged folds them into 1 or 0 for callers that want a single int. No method resets them
 * together, so clearing the state means calling every setter with false.
 */
package com.sina.free.sm.pro.model;

import java.io.Serializable;

public class NotifySettings implements Serializable {
 
    /**
     * The constructor does nothing beyond Object initialization; the flag defaults come from the
     * field initializers.
     */
    public NotifySettings() {
        super();
    }
    /**
     * All five change flags start off.
     */
    private boolean messageChanged = false;
    private boolean configurationChanged = false; 
    private boolean accountChanged = false; 
    private boolean capabilityConfigChanged = false; 
    private boolean filterChanged = false; 
    /**
     * Setters overwrite the flag unconditionally; setting false after true clears it, and
     * hasAnyChanged reflects this at once.
     */
    public void setMessageChanged(boolean changed){
        this.messageChanged = changed;
    }
    public boolean isMessageChanged() {
        return messageChanged;
    }
    public void setConfigurationChanged(boolean changed){
        this.configurationChanged = changed;
    }
    public boolean isConfigurationChanged() {
        return configurationChanged;
    }
    public void setAccountChanged(boolean changed){
        this.accountChanged = changed;
    }
    public boolean isAccountChanged() {
        return accountChanged;
    }
    public void setCapabilityConfigChanged(boolean changed){
        this.capabilityConfigChanged = changed;
    }
    public boolean isCapabilityConfigChanged() {
        return capabilityConfigChanged;
    }
    public void setFilterChanged(boolean changed){
        this.filterChanged = changed;
    }
    public boolean isFilterChanged() {
        return filterChanged;
    }
    

    /**
     * Returns 1 if any of the five flags is set, else 0, as an int rather than a boolean.
     */
    public int hasAnyChanged(){
        return ((messageChanged==true || configurationChanged== true || accountChanged == true || capabilityConfigChanged == true || filterChanged == true)) ? 1:0;
    }
}
