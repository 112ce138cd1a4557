package com.sina.free.sm.pro.g;

import com.sina.free.sm.pro.model.Contact;
import com.sina.free.sm.pro.model.MailDraft;
import com.sina.free.sm.pro.update.request.DeleteRequest;
import com.sina.free.sm.pro.response.FolderParser;
import com.sina.free.sm.pro.net.ShangmailClient;

/**
 * Deletes an account or a filter by id through one DeleteRequest builder, and parses the reply
 * with FolderParser.
 */
public class SettingsRequest extends BaseRequest {
    private final DeleteRequest builder = new DeleteRequest();

    public SettingsRequest(Contact contact) {
        builder.addType("Account");
        // Only the account's id is sent; no other contact field is read.
        builder.addIdentity(contact.id);
    }

    public SettingsRequest(MailDraft mailFilter) {
    	builder.addType("Filter");
        // Filters are deleted by id, so ids must tell filters apart.
        builder.addIdentity(mailFilter.id);
	}

    @Override
    public FolderParser createResponse() {
        return new FolderParser(ShangmailClient.sendRequest(builder));
    }
}
