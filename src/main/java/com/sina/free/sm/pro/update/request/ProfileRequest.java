/*
 * Builds a Profile request; addProfile appends text elements describing the device to request,
 * each holding one field of the given DeviceInfo.
 */
package com.sina.free.sm.pro.update.request;

import com.sina.free.sm.pro.model.DeviceInfo;
import com.sina.free.sm.pro.xml.XmlElement;

public class ProfileRequest extends XmlRequest {

    public ProfileRequest() {
        super();
        addRequest();
        setOperation("Profile");
    }

    /**
     * Elements go out in the order platform, osversion, client, device, charset, screen,
     * partnerid; calling this twice appends every element again.
     */
    public void addProfile(DeviceInfo info) {
        XmlElement request = root.getElement(null, "request");

        XmlElement platform = request.createElement(null, "platform");
        platform.addChild(4, info.platform);
        request.addChild(2, platform);

        XmlElement version = request.createElement(null, "osversion");
        version.addChild(4, info.osVersion);
        request.addChild(2, version);

        // client carries clientVersion, and device carries model.
        XmlElement company = request.createElement(null, "client");
        company.addChild(4, info.clientVersion);
        request.addChild(2, company);

        XmlElement device = request.createElement(null, "device");
        device.addChild(4, info.model);
        request.addChild(2, device);

        XmlElement charset = request.createElement(null, "charset");
        charset.addChild(4, info.charset);
        request.addChild(2, charset);

        XmlElement screen = request.createElement(null, "screen");
        screen.addChild(4, info.resolution);
        request.addChild(2, screen);

        // partnerid here comes from the passed DeviceInfo, not from AppUtils as in LoginRequest.
        XmlElement partnerid = request.createElement(null, "partnerid");
        partnerid.addChild(4, info.partnerId);
        request.addChild(2, partnerid);
    }

}
