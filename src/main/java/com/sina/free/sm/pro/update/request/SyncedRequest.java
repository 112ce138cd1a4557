/*
 * Builds a Synced request; addDataType creates the data element with its type and must come before
 * addIdentity, which looks that data element up to set identity on it.
 */
package com.sina.free.sm.pro.update.request;

import com.sina.free.sm.pro.xml.XmlElement;

public class SyncedRequest extends XmlRequest {

    public SyncedRequest() {
        super();
        addRequest();
        setOperation("Synced");
    }

    public void addIdentity(String uuid) {
        XmlElement request = root.getElement(null, "request");
        XmlElement data = request.getElement(null, "data");
        data.setAttribute(null, "identity", uuid);
    }

    public void addDataType(String type) {
        XmlElement request = root.getElement(null, "request");
        XmlElement data = request.createElement(null, "data");
        data.setAttribute(null, "type", type);
        request.addChild(2, data);
    }

}
