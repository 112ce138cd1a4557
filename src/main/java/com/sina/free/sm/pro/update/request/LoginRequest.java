/*
 * Builds a Login request whose request element gets text children holding the credentials and
 * device details. addLogin appends username, password, mode, live, platform, partner and imei in
 * that order, each as an element with one text node.
 */
package com.sina.free.sm.pro.update.request;

import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.model.Credentials;
import com.sina.free.sm.pro.xml.XmlElement;

/**
 * XML登录请求
 */
public class LoginRequest extends XmlRequest {

    public LoginRequest() {
        super();
        addRequest();
        setOperation("Login");
    }

    /**
     * Calling this twice appends a second full set of elements.
     */
    public void addLogin(Credentials credentials) {
        XmlElement request = root.getElement(null, "request");
        XmlElement username = request.createElement(null, "username");
        username.addChild(4, credentials.loginName);
        request.addChild(2, username);

        XmlElement password = request.createElement(null, "password");
        password.addChild(4, credentials.secret);
        request.addChild(2, password);

        XmlElement mode = request.createElement(null, "mode");
        // mode carries the mode flag, and live carries label.
        mode.addChild(4, credentials.mode);
        request.addChild(2, mode);

        XmlElement live = request.createElement(null, "live");
        live.addChild(4, credentials.label);
        request.addChild(2, live);

        XmlElement platform = request.createElement(null, "platform");
        // platform is always the fixed text Android, not read from the credentials.
        platform.addChild(4, "Android");
        request.addChild(2, platform);

        XmlElement serial = request.createElement(null, "partner");
        // partner comes from freshly built device info, and imei from AppUtils.getDeviceId.
        serial.addChild(4, AppUtils.buildDeviceInfo().partnerId);
        request.addChild(2, serial);

        XmlElement imei = request.createElement(null, "imei");
        imei.addChild(4, AppUtils.getDeviceId());
        request.addChild(2, imei);
    }

}
