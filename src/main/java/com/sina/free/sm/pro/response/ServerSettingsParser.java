/*
 * Reads the server host and two ports from a reply into an MxmlServer. LoginParser inherits this
 * reading.
 */
package com.sina.free.sm.pro.response;

import com.sina.free.sm.pro.model.MxmlServer;
import com.sina.free.sm.pro.xml.XmlElement;

public class ServerSettingsParser extends BaseResponse {
    public ServerSettingsParser(BaseResponse response) {
        root = response.root;
    }

    /**
     * server, tport and dport must all exist under response. host is also copied to name, tport
     * goes to tunnelPort and dport to port. A non-numeric port throws NumberFormatException.
     */
    public MxmlServer getServerSettings() {
        MxmlServer ms = new MxmlServer();
        XmlElement response = root.child(null, "response");
        XmlElement server = response.child(null, "server");
        XmlElement tport = response.child(null, "tport");
        XmlElement dport = response.child(null, "dport");
        ms.host = server.textAt(0);
        ms.name = ms.host;
        ms.tunnelPort = Integer.valueOf(tport.textAt(0));
        ms.port = Integer.valueOf(dport.textAt(0));
        return ms;
    }
}
