package com.sina.free.sm.pro.g;

import com.sina.free.sm.pro.update.request.ProfileRequest;
import com.sina.free.sm.pro.response.UpgradeParser;
import com.sina.free.sm.pro.net.ShangmailClient;
import com.sina.free.sm.pro.data.AppUtils;

/**
 * Sends the device info from AppUtils.buildDeviceInfo in a ProfileRequest built anew on each call,
 * and parses the reply with UpgradeParser.
 */
public class StatusRequest extends BaseRequest {

    @Override
    public UpgradeParser createResponse() {
        final ProfileRequest builder = new ProfileRequest();
        builder.addProfile(AppUtils.buildDeviceInfo());
        return new UpgradeParser(ShangmailClient.sendRequest(builder));
    }
}
