/*
 * Builds the Register request XML. The constructor adds the request element and sets the
 * operation; addRegistration then appends the login name and secret, a fixed platform value, the
 * partner id and device id from AppUtils, and the optional anonymous identity.
 */
package com.sina.free.sm.pro.update.request;

import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.model.Credentials;
import com.sina.free.sm.pro.xml.XmlElement;

public class RegisterBuilder extends XmlRequest {

    public RegisterBuilder() {
        super();
        addRequest();
        setOperation("Register");
    }

    /**
     * username, password, platform, partner and imei are always sent. The anonymous pair follows
     * only when supplied.
     */
    public void addRegistration(Credentials credentials, String anonName, String anonPass) {
        XmlElement request = root.getElement(null, "request");
        XmlElement username = request.createElement(null, "username");
        // Null credential fields go out as empty elements, since XmlElement.addChild turns a null
        // child into empty text; a null credentials object throws NullPointerException.
        username.addChild(4, credentials.loginName);
        request.addChild(2, username);

        XmlElement password = request.createElement(null, "password");
        password.addChild(4, credentials.secret);
        request.addChild(2, password);

        XmlElement platform = request.createElement(null, "platform");
        // The platform is always the literal Android here, whereas the anonymous request takes it
        // from the caller.
        platform.addChild(4, "Android");
        request.addChild(2, platform);

        XmlElement serial = request.createElement(null, "partner");
        // buildDeviceInfo is called only to read partnerId; the value under imei comes from the
        // separate getDeviceId call.
        serial.addChild(4, AppUtils.buildDeviceInfo().partnerId);
        request.addChild(2, serial);

        XmlElement imei = request.createElement(null, "imei");
        imei.addChild(4, AppUtils.getDeviceId());
        request.addChild(2, imei);

        // Both anonymous values must be non-blank or neither is sent. The check trims them, but
        // the values are sent untrimmed.
        if (anonName != null && anonName.trim().length() > 0
                && anonPass != null && anonPass.trim().length() > 0) {
            XmlElement anonymousName = request.createElement(null, "anonname");
            anonymousName.addChild(4, anonName);
            request.addChild(2, anonymousName);

            XmlElement anonymousPass = request.createElement(null, "anonpassword");
            anonymousPass.addChild(4, anonPass);
            request.addChild(2, anonymousPass);
        }
    }

}
