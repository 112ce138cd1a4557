/*
 * Builds a List request whose constructor already creates the type element, so addValue can be
 * called straight away to set its value, for example a uuid.
 */
package com.sina.free.sm.pro.update.request;

import com.sina.free.sm.pro.xml.XmlElement;

/**
 * 列表请求
 */
public class ListRequest extends XmlRequest {

    public ListRequest() {
        super();
        addRequest();
        setOperation("List");
        XmlElement request = root.getElement(null, "request");
        XmlElement type = root.createElement(null, "type");
        request.addChild(2, type);
    }

    public void addValue(String uuid) {
        XmlElement request = root.getElement(null, "request");
        XmlElement type = request.getElement(null, "type");
        type.setAttribute(null, "value", uuid);
    }

}
