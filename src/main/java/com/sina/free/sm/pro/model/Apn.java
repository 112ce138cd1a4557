/*
 * Holds an access point's name, proxy, port and login; toString shows only the name, proxy and
 * port.
 */
package com.sina.free.sm.pro.model;

public class Apn {

    public String toString(){
        return "APN [ apn=" + apn + " proxy=" + proxy +"port = " + port +"]";
    }
    public String apn;
    public String proxy;
    public int port;
    public String user;
    public String password;
}
