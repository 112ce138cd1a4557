/*
 * ServerInfo whose path is fixed to /mxml at construction, adding tunnelPort and name.
 */
package com.sina.free.sm.pro.model;

public class MxmlServer extends ServerInfo
{

    public MxmlServer()
    {
        path = "/mxml";
    }

    public int tunnelPort;
    public String name;
}
