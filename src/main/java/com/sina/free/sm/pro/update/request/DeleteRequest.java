/*
 * Builds a Delete request; addType must run before addIdentity, because addIdentity looks up the
 * type element that only addType creates under request.
 */
package com.sina.free.sm.pro.update.request;

import com.sina.free.sm.pro.xml.XmlElement;

/**
 * 删除操作请求
 */
public class DeleteRequest extends XmlRequest {

    public DeleteRequest() {
        super();
        addRequest();
        setOperation("Delete");
    }

    /**
     * Appends one identity element per call, so a single request can carry several identities.
     */
    public void addIdentity(String identity) {
        XmlElement request = root.getElement(null, "request");
        XmlElement type = request.getElement(null, "type");
        XmlElement account = type.createElement(null, "identity");
        account.setAttribute(null, "value", identity);
        type.addChild(2, account);
    }

    public void addType(String value) {
        XmlElement request = root.getElement(null, "request");
        XmlElement type = request.createElement(null, "type");
        type.setAttribute(null, "value", value);
        request.addChild(2, type);
    }

}
