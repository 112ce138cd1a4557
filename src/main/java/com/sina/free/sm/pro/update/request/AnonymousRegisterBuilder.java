/*
 * Builds the XML for an anonymous registration: the constructor adds the request element and names
 * the operation, and addDeviceInfo then appends platform, partner and imei under it, in that
 * order.
 */
package com.sina.free.sm.pro.update.request;

import com.sina.free.sm.pro.xml.XmlElement;

public class AnonymousRegisterBuilder extends XmlRequest {

    public AnonymousRegisterBuilder() {
        super();
        addRequest();
        setOperation("AnonymousRegister");
    }

    public void addDeviceInfo(String platform, String serial, String imei) {
        // Relies on the request element the constructor added; every call appends a further set of
        // three elements.
        XmlElement request = root.getElement(null, "request");
        XmlElement xmlPlatform = request.createElement(null, "platform");
        // Values are trimmed and null becomes empty, so each element is always sent.
        xmlPlatform.addChild(4, trimOrEmpty(platform));
        request.addChild(2, xmlPlatform);

        // The serial value goes out under the tag "partner".
        XmlElement xmlSerial = request.createElement(null, "partner");
        xmlSerial.addChild(4, trimOrEmpty(serial));
        request.addChild(2, xmlSerial);

        XmlElement xmlImei = request.createElement(null, "imei");
        xmlImei.addChild(4, trimOrEmpty(imei));
        request.addChild(2, xmlImei);
    }

}
