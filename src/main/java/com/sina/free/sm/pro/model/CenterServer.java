/*
 * Server entry whose host and port come from string resources, read once when the class loads; the
 * constructor supplies only the path.
 */
package com.sina.free.sm.pro.model;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.data.AppUtils;

public class CenterServer extends ServerInfo
{
    public CenterServer(String path) {
        host = defaultHost;
        port = defaultPort;
        this.path = path;
    }
    
    public static final String defaultHost = AppUtils.getString(R.string.centerServerHost);
    /**
     * Parsed with Integer.valueOf, so a non-numeric port resource throws during class
     * initialization.
     */
    public static final int defaultPort = Integer.valueOf(AppUtils.getString(R.string.centerServerPort)).intValue();
}
