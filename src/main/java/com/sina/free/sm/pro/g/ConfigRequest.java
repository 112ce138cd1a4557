/*
 * Sends an update for exactly one kind of data: sync configuration, an account or a channel list.
 * All three go through a single UpdateRequest builder that the chosen constructor fills.
 * createResponse posts the builder and parses the reply with EmptyResponseParser. Execute in the
 * parent then raises any protocol error the reply reports.
 */
package com.sina.free.sm.pro.g;

import com.sina.free.sm.pro.model.Contact;
import com.sina.free.sm.pro.model.SyncSettings;
import com.sina.free.sm.pro.update.request.UpdateRequest;
import com.sina.free.sm.pro.response.EmptyResponseParser;
import com.sina.free.sm.pro.net.ShangmailClient;

import java.util.List;

public class ConfigRequest extends BaseRequest {
	private final UpdateRequest builder = new UpdateRequest();

	public ConfigRequest(SyncSettings settings) {
		builder.addConfiguration(settings);
        // The value passed to addValue names the kind of data added just above, and each
        // constructor keeps the two in step.
        builder.addValue("Configuration");
	}
	
	public ConfigRequest(Contact contact) {
		builder.addAccount(contact);
        builder.addValue("Account");
	}
	
	public ConfigRequest(List channels) {
		builder.addChannels(channels);
        builder.addValue("Subscription");
	}
	
	@Override
    public EmptyResponseParser createResponse() {
        return new EmptyResponseParser(ShangmailClient.sendRequest(builder));
    }
}
