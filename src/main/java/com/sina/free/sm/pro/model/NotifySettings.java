package com.sina.free.sm.pro.model;

import java.io.Serializable;

public class NotifySettings implements Serializable {
 
    public NotifySettings() {
        super();
    }
    /**
     * All five notification channels start off.
     */
    private boolean soundOn = false;
    private boolean vibrateOn = false; 
    private boolean lightOn = false; 
    private boolean bannerOn = false; 
    private boolean ledOn = false; 
    public void setSoundOn(boolean isOn){
        this.soundOn = isOn;
    }
    public boolean isSoundOn() {
        return soundOn;
    }
    public void setVibrateOn(boolean isOn){
        this.vibrateOn = isOn;
    }
    public boolean isVibrateOn() {
        return vibrateOn;
    }
    public void setLightOn(boolean isOn){
        this.lightOn = isOn;
    }
    public boolean isLightOn() {
        return lightOn;
    }
    public void setBannerOn(boolean isOn){
        this.bannerOn = isOn;
    }
    public boolean isBannerOn() {
        return bannerOn;
    }
    public void setLedOn(boolean isOn){
        this.ledOn = isOn;
    }
    public boolean isLedOn() {
        return ledOn;
    }
    

    /**
     * Returns 1 if any of the five channels is on, else 0, as an int rather than a boolean.
     */
    public int hasAnyEnabled(){
        return ((soundOn==true || vibrateOn== true || lightOn == true || bannerOn == true || ledOn == true)) ? 1:0;
    }
}
