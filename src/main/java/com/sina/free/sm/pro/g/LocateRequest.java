/*
 * Sends the given credentials to the center server path "/locate.mxml" and parses the answer with
 * ServerInfoParser. Only the credentials are kept; the builder and target are built anew on each
 * createResponse call, so one instance can be executed more than once.
 */
package com.sina.free.sm.pro.g;

import com.sina.free.sm.pro.model.CenterServer;
import com.sina.free.sm.pro.model.Credentials;
import com.sina.free.sm.pro.update.request.LocateBuilder;
import com.sina.free.sm.pro.response.ServerInfoParser;
import com.sina.free.sm.pro.net.ShangmailClient;

public class LocateRequest extends BaseRequest {
    private final Credentials input;

    public LocateRequest(Credentials object) {
		this.input = object;
	}

    @Override
    protected ServerInfoParser createResponse() {
        final LocateBuilder builder = new LocateBuilder();
        builder.addCredentials(input);
        CenterServer currentServer = new CenterServer("/locate.mxml");
        return new ServerInfoParser(ShangmailClient.sendRequest(builder, currentServer));
    }
}
