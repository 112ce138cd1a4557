package com.sina.free.sm.pro.g;

import com.sina.free.sm.pro.model.Contact;
import com.sina.free.sm.pro.model.MailDraft;
import com.sina.free.sm.pro.model.MailInfo;
import com.sina.free.sm.pro.model.MailItem;
import com.sina.free.sm.pro.update.request.CreateRequest;
import com.sina.free.sm.pro.response.AccountParser;
import com.sina.free.sm.pro.net.ShangmailClient;

/**
 * Creates or changes data on the server through one CreateRequest builder. The data is an account
 * (added or updated, depending on the flag), a mail with its body and attachment payloads, or a
 * filter. createResponse posts the builder and parses the reply with AccountParser.
 */
public class MailSendRequest extends BaseRequest {

	private final CreateRequest builder = new CreateRequest();

    public MailSendRequest(Contact contact, boolean update) {
        if (update) {
            builder.updateAccount(contact);
        } else {
            builder.addAccount(contact);
        }
        builder.addValue("Account");
    }
	
    public MailSendRequest(MailItem item) {
        builder.addEmail(item);
        // The body takes index "1" and its bytes are appended before any attachment data, so the
        // payload order matches the indexes set below.
        builder.setBodyIndex(item.mailId, "1");
        builder.attachments.add(item.raw);

        if (item.attachments != null) {
            for (int i = 0; i < item.attachments.size(); i++) {
                MailInfo attachment = (MailInfo) item.attachments.get(i);
                // Attachment i gets index i and payload index i + 2. For example, the first
                // attachment maps "0" to "2" and the second "1" to "3", following the body at "1".
                // Every element of item.attachments must be a MailInfo, or the cast above fails.
                builder.setAttachmentIndex(item.mailId, String.valueOf(i + 0), String.valueOf(i + 2));
                builder.attachments.add(attachment.data);
            }
        }
        builder.addValue("Email");

	}

    public MailSendRequest(MailDraft mailFilter) {
    	builder.addFilter(mailFilter);
        builder.addValue("Filter");
    }

    @Override
    protected AccountParser createResponse() {
        return new AccountParser(ShangmailClient.sendRequest(builder));
    }
}
