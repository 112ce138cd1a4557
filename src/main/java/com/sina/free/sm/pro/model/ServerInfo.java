/*
 * Abstract base carrying a host, path and port for server entries.
 */
package com.sina.free.sm.pro.model;

public abstract class ServerInfo
{

    public ServerInfo() {
    }

    public String host;
    public String path;
    public int port;
}
