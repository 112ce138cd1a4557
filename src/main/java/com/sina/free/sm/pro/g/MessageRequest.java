package com.sina.free.sm.pro.g;

import com.sina.free.sm.pro.update.request.SyncedRequest;
import com.sina.free.sm.pro.response.FilterParser;
import com.sina.free.sm.pro.net.ShangmailClient;

/**
 * Requests one item of data type "message" by mail id through a SyncedRequest builder, then parses
 * the reply with FilterParser.
 */
public class MessageRequest extends BaseRequest {

	private SyncedRequest builder = new SyncedRequest();

    public MessageRequest(String mailId) {
        builder.addDataType("message");
        builder.addIdentity(mailId);
	}

    @Override
    protected FilterParser createResponse() {
        return new FilterParser(ShangmailClient.sendRequest(builder));
    }
}
