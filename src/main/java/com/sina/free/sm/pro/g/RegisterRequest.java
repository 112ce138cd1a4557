package com.sina.free.sm.pro.g;

import com.sina.free.sm.pro.model.CenterServer;
import com.sina.free.sm.pro.model.Credentials;
import com.sina.free.sm.pro.update.request.RegisterBuilder;
import com.sina.free.sm.pro.response.ServerSettingsParser;
import com.sina.free.sm.pro.net.ShangmailClient;

/**
 * Registers with the given credentials plus an optional label and value. It posts to the center
 * server path "/register.mxml" and parses the reply with ServerSettingsParser, making a new
 * builder on each createResponse call.
 */
public class RegisterRequest extends BaseRequest {
    private final Credentials input;

    /**
     * Label and value default to empty strings, so the one-argument constructor passes "" rather
     * than null to addRegistration.
     */
    private String label = "";
    private String value = "";

    public RegisterRequest(Credentials param) {
        this.input = param;
    }

    public RegisterRequest(Credentials param, String label, String value) {
        this.input = param;
        this.label = label;
        this.value = value;
    }

    @Override
    public ServerSettingsParser createResponse() {
        final RegisterBuilder builder = new RegisterBuilder();
        builder.addRegistration(input, label, value);
        CenterServer currentServer = new CenterServer("/register.mxml");
        return new ServerSettingsParser(ShangmailClient.sendRequest(builder, currentServer));
    }

}
