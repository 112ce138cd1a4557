package com.sina.free.sm.pro.g;

import com.sina.free.sm.pro.update.request.ListRequest;
import com.sina.free.sm.pro.response.MessageIdParser;
import com.sina.free.sm.pro.net.ShangmailClient;

/**
 * Looks up one message id. The constructor adds it to a ListRequest builder, and createResponse
 * posts that builder and parses the reply with MessageIdParser.
 */
public class LookupRequest extends BaseRequest {

	private final ListRequest builder = new ListRequest();

    public LookupRequest(String messageId) {
        builder.addValue(messageId);
	}
	
    @Override
    protected MessageIdParser createResponse() {
        return new MessageIdParser(ShangmailClient.sendRequest(builder));
    }
}
