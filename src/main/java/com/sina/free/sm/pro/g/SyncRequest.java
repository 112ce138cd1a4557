package com.sina.free.sm.pro.g;

import com.sina.free.sm.pro.update.request.NoopRequest;
import com.sina.free.sm.pro.response.UpdateParser;
import com.sina.free.sm.pro.net.ShangmailClient;

/**
 * Posts a NoopRequest that is given no data, created anew on each createResponse call, and parses
 * the reply with UpdateParser.
 */
public class SyncRequest extends BaseRequest {

    public SyncRequest() {
    }

    @Override
    public UpdateParser createResponse() {
        final NoopRequest builder = new NoopRequest();
        return new UpdateParser(ShangmailClient.sendRequest(builder));
    }
}
