/*
 * Registers a device without credentials by sending the platform name "Android", the partner id
 * and the device id. The request goes to the explicit CenterServer path "/anonymousRegister.mxml"
 * rather than through the one-argument sendRequest. LoginParser parses the reply. The builder and
 * target are created anew on each createResponse call.
 */
package com.sina.free.sm.pro.g;

import com.sina.free.sm.pro.model.CenterServer;
import com.sina.free.sm.pro.update.request.AnonymousRegisterBuilder;
import com.sina.free.sm.pro.response.LoginParser;
import com.sina.free.sm.pro.net.ShangmailClient;
import com.sina.free.sm.pro.data.AppUtils;

public class AnonymousRegisterRequest extends BaseRequest {

    @Override
    protected LoginParser createResponse() {
        //prepare builder
        AnonymousRegisterBuilder builder = new AnonymousRegisterBuilder();
        builder.addDeviceInfo("Android", AppUtils.getPartnerId(), AppUtils.getDeviceId());
        //prepare target server
        CenterServer currentServer = new CenterServer("/anonymousRegister.mxml");
        //executor and parser
        return new LoginParser(ShangmailClient.sendRequest(builder, currentServer));
    }
}
