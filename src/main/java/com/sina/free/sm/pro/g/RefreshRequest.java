package com.sina.free.sm.pro.g;

import com.sina.free.sm.pro.model.Credentials;
import com.sina.free.sm.pro.update.request.LoginRequest;
import com.sina.free.sm.pro.response.ConfigResponseParser;
import com.sina.free.sm.pro.net.ShangmailClient;

/**
 * Logs in again with the credentials stored at construction and parses the reply with
 * ConfigResponseParser.
 */
public class RefreshRequest extends BaseRequest {
    private final Credentials input;

    public RefreshRequest(Credentials object) {
		this.input = object;
	}

    @Override
    protected ConfigResponseParser createResponse() {
        // The client's session id is cleared before the login request is built and posted.
        ShangmailClient.setSessionId(null);
        final LoginRequest builder = new LoginRequest();
        builder.addLogin(input);
        return new ConfigResponseParser(ShangmailClient.sendRequest(builder));
    }
}
