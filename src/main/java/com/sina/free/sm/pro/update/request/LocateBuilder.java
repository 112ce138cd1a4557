/*
 * Builds the Locate request: the constructor prepares the request element, and addCredentials
 * fills it.
 */
package com.sina.free.sm.pro.update.request;

import com.sina.free.sm.pro.model.Credentials;
import com.sina.free.sm.pro.xml.XmlElement;

public class LocateBuilder extends XmlRequest {

    public LocateBuilder() {
        super();
        addRequest();
        setOperation("Locate");
    }

    /**
     * Only the username is sent; this operation carries no password.
     */
    public void addCredentials(Credentials credentials) {
        XmlElement request = root.getElement(null, "request");
        XmlElement username = request.createElement(null, "username");
        // A null loginName goes out as an empty element, because XmlElement.addChild replaces null
        // with empty text; null credentials throw NullPointerException.
        username.addChild(4, credentials.loginName);
        request.addChild(2, username);
    }

}
