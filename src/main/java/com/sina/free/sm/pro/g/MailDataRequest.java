package com.sina.free.sm.pro.g;

import com.sina.free.sm.pro.model.Attachment;
import com.sina.free.sm.pro.model.Contact;
import com.sina.free.sm.pro.model.LabelValue;
import com.sina.free.sm.pro.model.MailDraft;
import com.sina.free.sm.pro.model.MailInfo;
import com.sina.free.sm.pro.model.MailItem;
import com.sina.free.sm.pro.model.SyncSettings;
import com.sina.free.sm.pro.update.request.FetchRequest;
import com.sina.free.sm.pro.response.MailResponseParser;
import com.sina.free.sm.pro.net.ShangmailClient;
import com.sina.free.sm.pro.data.store.ProfileHelper;

/**
 * Fetches data through one FetchRequest builder, whose contents depend on the constructor used. A
 * mail constructor asks for its head, its body or both. A MailInfo constructor asks for one
 * attachment. The other constructors ask for a whole category: configuration, subscriptions,
 * accounts, capability config or filters. createResponse posts the builder and parses the reply
 * with MailResponseParser, and the inherited execute raises any reported protocol error.
 */
public class MailDataRequest extends BaseRequest {
    private final FetchRequest builder = new FetchRequest();

    public MailDataRequest(MailItem mailItem, boolean skipReloadHeader) {
        builder.addType("Email");
        builder.addIdentity(mailItem.mailId);

        // Without skipping, the head is fetched; the body follows when the download setting is 2.
        if (!skipReloadHeader) {
            builder.addPart(mailItem.mailId, "Head", null, 0L, 0L, true);
            // download setting 2 (whole mail) also fetches the body along with the head
            if (ProfileHelper.getProfile().download == 2) {
                builder.addPart(mailItem.mailId, "Body", null, 0L, 0L, true);
            }
        } else {
            // With skipReloadHeader set, only the body is requested, whatever the download
            // setting.
            builder.addPart(mailItem.mailId, "Body", null, 0L, 0L, true);
        }
    }

    public MailDataRequest(MailInfo mailInfo) {
        builder.addType("Email");
        builder.addIdentity(mailInfo.email);
        // Requests one attachment by its number, from offset 0 over its full length. The last flag
        // is false here, unlike the head and body parts.
        builder.addPart(mailInfo.email, "Attachment", String.valueOf(mailInfo.number), 0L, mailInfo.length, false);
    }

    /**
     * This constructor and the ones below read nothing from their argument; its type only selects
     * the data type to fetch.
     */
    public MailDataRequest(SyncSettings settings) {
        builder.addType("Configuration");
    }

    public MailDataRequest(Attachment channel) {
        builder.addType("Subscription");
    }

    public MailDataRequest(Contact contact) {
        builder.addType("Account");
    }

    public MailDataRequest(LabelValue labelValue) {
        builder.addType("CapabilityConfig");
    }

    public MailDataRequest(MailDraft mailFilter) {
    	builder.addType("Filter");
	}

    @Override
    protected MailResponseParser createResponse() {
        return new MailResponseParser(ShangmailClient.sendRequest(builder));
    }
}
