/*
 * Sends collected error records to the server, either as a composed report mail or as the raw
 * record list. The constructor chooses the payload once through selectBuilder and keeps it in
 * builder. createResponse posts that payload and parses the reply with ContactParser, and the
 * inherited execute raises any reported protocol error. The mail body is plain text. It starts
 * with the session login name, the build number, the server config and the device profile text,
 * and then gives each record's time and message.
 */
package com.sina.free.sm.pro.g;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.model.Contact;
import com.sina.free.sm.pro.model.DeviceProfile;
import com.sina.free.sm.pro.model.MailItem;
import com.sina.free.sm.pro.config.Constants;
import com.sina.free.sm.pro.update.request.CreateRequest;
import com.sina.free.sm.pro.update.request.ListBackedRequest;
import com.sina.free.sm.pro.update.request.XmlRequest;
import com.sina.free.sm.pro.response.ContactParser;
import com.sina.free.sm.pro.net.ShangmailClient;
import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.data.store.AccountManager;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.support.TimeUtils;

import java.util.ArrayList;

public class ErrorReportRequest extends BaseRequest {

	private XmlRequest builder;

    private XmlRequest wrapList(ArrayList<DeviceProfile> errors) {
        return new ListBackedRequest(errors);
    }

    /**
     * Wraps the report in a CreateRequest the same way MailSendRequest sends a mail: first the
     * mail, then body index "1", then the raw bytes, then the data type "Email".
     */
    private XmlRequest buildMailBuilder(ArrayList<DeviceProfile> errors) {
        CreateRequest content = new CreateRequest();
        MailItem mailItem = buildReport(errors);
        content.addEmail(mailItem);
        content.setBodyIndex(mailItem.mailId, "1");
        content.attachments.add(mailItem.raw);
        content.addValue("Email");

        return content;
	}

    /**
     * Only type 1 sends the list unchanged. Type 0 and every other value build the mail; for
     * example, type 7 still produces a report mail.
     */
    private XmlRequest selectBuilder(final ArrayList<DeviceProfile> errors, final int type) {
        switch (type) {
            case 0:
                return buildMailBuilder(errors);
            case 1:
                return wrapList(errors);
        }
        return buildMailBuilder(errors);

    }

    /**
     * @param errors - errors
     * @param type   - build type (0 sends a report mail, 1 sends the list itself)
     */
    public ErrorReportRequest(final ArrayList errors, int type) {
        // The builder is fixed at construction, so repeated execute calls resend the same payload,
        // including the same mail id.
        builder = selectBuilder(errors, type);
    }

    @Override
    protected ContactParser createResponse() {
        return new ContactParser(ShangmailClient.sendRequest(builder));
    }

    private MailItem buildReport(ArrayList<DeviceProfile> errors) {
        StringBuilder content = new StringBuilder();
        // The login name of the session account heads the body, while the account and sender
        // fields below come from the first account in AccountManager.
        String address = SessionManager.getAccount().loginName;
        String model = DeviceProfile.buildProfileText();
        content.append(address);
        content.append("\n\n");
        content.append("BuildNum:" + AppUtils.getString(R.string.build_number));
        content.append("\n\n");
        content.append("NodeServer:" + AppUtils.getServerConfig());
        content.append("\n\n");
        content.append(model);
        content.append("--------------------------------");
        content.append("\n\n");

        MailItem mailItem = new MailItem();
        // The current time in milliseconds becomes the mail id, so two reports built in the same
        // millisecond share an id.
        mailItem.mailId = String.valueOf(System.currentTimeMillis());
        mailItem.subject = "ErrorReport";
        // The first stored account serves as both account and sender, so at least one account must
        // exist, or get(0) throws.
        mailItem.account = ((Contact) AccountManager.listAccounts().get(0)).address;
        mailItem.bcc = "";
        mailItem.fromAddr = ((Contact) AccountManager.listAccounts().get(0)).address;
        mailItem.originalId = "";
        mailItem.toAddr = Constants.contactEmail.toString();
        mailItem.time = System.currentTimeMillis();

        // Each record adds its formatted timestamp, its message and a separator line. An empty
        // list leaves only the header block in the body.
        for (DeviceProfile ce : errors) {
            content.append("occurrence time:" + TimeUtils.formatTime(ce.timestamp));
            content.append("\n\n");
            content.append(ce.message);
            content.append("\n\n");
            content.append("--------------------------------");
            content.append("\n\n");
        }
        // getBytes() with no argument encodes with the platform default charset.
        mailItem.raw = content.toString().getBytes();
        return mailItem;
    }
}
