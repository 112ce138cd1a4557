/*
 * Reads mail replies by pairing the XML tree with the separate binary attachment list of the same
 * response. Bodies are not inline in the XML: elements give positions, and the bytes are taken
 * from attachments by index. getMailDetails also consults the account filter and the stored
 * profile to set the folder and content flags. The account, capability, channel and filter getters
 * mirror ConfigResponseParser, but configuration here has no stored fallback.
 */
package com.sina.free.sm.pro.response;

import com.sina.free.sm.pro.data.store.AccountManager;
import com.sina.free.sm.pro.data.store.ProfileHelper;
import com.sina.free.sm.pro.model.Attachment;
import com.sina.free.sm.pro.model.Contact;
import com.sina.free.sm.pro.model.LabelValue;
import com.sina.free.sm.pro.model.MailDraft;
import com.sina.free.sm.pro.model.MailInfo;
import com.sina.free.sm.pro.model.MailItem;
import com.sina.free.sm.pro.model.SyncSettings;
import com.sina.free.sm.pro.xml.XmlElement;
import com.sina.free.sm.pro.support.FilterUtil;
import com.sina.free.sm.pro.support.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class MailResponseParser extends BaseResponse {
    /**
     * Both references come from one response, so positions read from this tree index into the
     * binary list that came with it.
     */
    public MailResponseParser(BaseResponse response) {
    	root = response.root;
    	attachments = response.attachments;
	}

    /**
     * Looks only at the first child of response. If that child is an email with at least one
     * attachment child, info.data becomes the first binary entry. Every attachment child assigns
     * that same entry, so one or several attachments give the same result. Otherwise info comes
     * back unchanged. The passed object is modified in place and returned.
     */
    public MailInfo setAttachmentData(MailInfo info) {
        XmlElement response = root.child(null, "response");
        XmlElement first = (XmlElement) response.childAt(0);
        if (first.name().equals("email")) {
            int count2 = first.childCount();
            for (int i2 = 0; i2 < count2; i2++) {
                XmlElement child2 = (XmlElement) first.childAt(i2);
                if (child2.name().equals("attachment")) {
                    info.data = (byte[]) attachments.get(0);
                }
            }
        }
        return info;
    }

    /**
     * Returns the raw body of the first email child whose identity equals the argument. It returns
     * null for a null identity, for no match, and for any failure while reading the matched body.
     */
    public MailItem getMailByIdentity(String identity) {
        if (identity == null) {
            return null;
        }
        MailItem item = new MailItem();
        XmlElement root2 = this.root.child(null, "response");
        int count = root2.childCount();
        for (int i = 0; i < count; i++) {
            XmlElement child = (XmlElement) root2.childAt(i);
            // Each email child checked before the match needs an identity, because equals runs on
            // that text outside the try.
            if (child.name().equals("email") && child.text(null, "identity").equals(identity)) {
                XmlElement body = child.child(null, "body");
                try {
                    // the body index in the response is 1-based
                    int index = Integer.valueOf(body.text(null, "index"));
                    // Example: a body index of 2 reads binary entry 1.
                    item.raw = (byte[]) attachments.get(index - 1);
                    // html is true only when the text is "true" in any letter case. A missing html
                    // value gives false.
                    item.html = Boolean.valueOf(body.text(null, "html"));
                    item.mailId = identity;
                    return item;
                } catch (Exception ignored) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Same account mapping as ConfigResponseParser.getAccounts, including sortOrder from
     * mailboxtype. One bad numeric field discards the whole list.
     */
    public List getAccounts() {
		List ret = new ArrayList();
		XmlElement response = root.child(null, "response");
		int count = response.childCount();
		XmlElement child;
		for (int i = 0; i < count; i++) {
			child = (XmlElement) response.childAt(i);
			if (child.name().equals("account")) {
				Contact contact = new Contact();
				contact.id = child.text(null, "identity");
				contact.type = Integer.valueOf(child.text(null, "type"));
				contact.accountName = child.text(null, "name");
				contact.name = child.text(null, "displayname");
				contact.address = child.text(null, "address");
				contact.login = child.text(null, "login");
				contact.password = child.text(null, "password");
				contact.receive = child.text(null, "receive");
				contact.receivePort = Integer.valueOf(child.text(null, "rport"));
				contact.receiveSsl = Integer.valueOf(child.text(null, "rssl")) == 1;
				contact.send = child.text(null, "send");
				contact.sendPort = Integer.valueOf(child.text(null, "sport"));
				contact.sendSsl = Integer.valueOf(child.text(null, "sssl")) == 1;
				contact.defaultSet = Integer.valueOf(child.text(null, "default")) == 1;
				contact.status = Integer.valueOf(child.text(null, "status"));
				contact.sortKey = child.text(null, "mailboxid");
				contact.sortOrder = Integer.valueOf(child.text(null, "mailboxtype"));
				ret.add(contact);
			}
		}
		return ret;
    }

	/**
	 * A missing property becomes an empty string, so no pair carries a null value.
	 */
	public List getCapabilities() {
		List ret = new ArrayList();
		XmlElement response = root.child(null, "response");
		XmlElement child;
		int count = response.childCount();
		for (int i = 0; i < count; i++) {
			child = (XmlElement) response.childAt(i);
			if (child.name().equals("capability")) {
				LabelValue cp = new LabelValue();
				cp.label = child.text(null, "id");
				cp.value = child.text(null, "property");
				if (cp.value == null)
					cp.value = "";
				ret.add(cp);
			}
		}
		return ret;
	}

    /**
     * subscribed must be present and numeric. Only the value 1 sets subscribed.
     */
    public ArrayList getChannels() {
		ArrayList ret = new ArrayList();
		XmlElement response = root.child(null, "response");
		int count = response.childCount();
		for (int i = 0; i < count; i++) {
			XmlElement child = (XmlElement) response.childAt(i);
			if (child.name().equals("channel")) {
				Attachment attachment = new Attachment();
				attachment.id = child.text(null, "identity");
				attachment.name = child.text(null, "name");
				attachment.extension = child.text(null, "extension");
				attachment.subscribed = (Integer.valueOf(child.text(null, "subscribed")) == 1);
				ret.add(attachment);
			}
		}
		return ret;
    }

	/**
	 * There is no stored fallback here: both the response and its configuration element must
	 * exist.
	 */
	public SyncSettings getConfiguration() {
        XmlElement r = root.child(null, "response");
		XmlElement response = r.child(null, "configuration");
		XmlElement signature = response.child(null, "signature");
		SyncSettings settings = new SyncSettings();
		// allday is inverted: 1 gives workTimeOnly false, any other number gives true.
		if (response.text(null, "allday") != null) {
			settings.workTimeOnly = (Integer.valueOf(response.text(null, "allday")) != 1);
		}
		if (response.text(null, "starttime") != null) {
			settings.workStart = Integer.valueOf(response.text(null, "starttime"));
		}
		if (response.text(null, "endtime") != null) {
			settings.workEnd = Integer.valueOf(response.text(null, "endtime"));
		}
		if (response.text(null, "weekday") != null) {
			settings.workDays = Integer.valueOf(response.text(null, "weekday"));
		}
		if (response.text(null, "download") != null) {
			settings.download = Integer.valueOf(response.text(null, "download"));
		}
		if (response.text(null, "filtertype") != null) {
			settings.filterType = Integer.valueOf(response.text(null, "filtertype"));
		}
		if (response.text(null, "autoreply") != null) {
			settings.autoReply = (Integer.valueOf(response.text(null, "autoreply")) == 1);
		}
		if (response.text(null, "global_use_signature") != null) {
			settings.useSignature = (Integer.valueOf(response.text(null, "global_use_signature")) == 1);
		}
		if (response.text(null, "global_selfbcc") != null) {
			settings.selfBcc = (Integer.valueOf(response.text(null, "global_selfbcc")) == 1);
		}
		if (response.text(null, "global_accountlimit") != null) {
			settings.maxItems = Integer.valueOf(response.text(null, "global_accountlimit"));
		}
		if (response.text(null, "global_keep_mails") != null) {
			settings.keepMails = Integer.valueOf(response.text(null, "global_keep_mails"));
		}
		if (response.text(null, "global_check_frequency") != null) {
			settings.syncMode = Integer.valueOf(response.text(null, "global_check_frequency"));
		}
		if (signature != null) {
			settings.signature = signature.textAt(0);
		}
		return settings;
	}

	/**
	 * Fills a single MailItem from each child of response in turn. With several children, the
	 * scalar fields end up from the last child, while attachments accumulate across all of them.
	 * An empty response gives a blank new MailItem.
	 */
	public MailItem getMailDetails() {
        MailItem item = new MailItem();
        XmlElement root2 = root.child(null, "response");
        int count = root2.childCount();
        for (int i = 0; i < count; i++) {
            XmlElement child = (XmlElement) root2.childAt(i);
            String identity = child.text(null, "identity");
            // Each child needs a head element. body is optional and only decides html.
            XmlElement header = child.child(null, "head");
            XmlElement body = child.child(null, "body");
            if (body != null) {
                item.html = Boolean.valueOf(body.text(null, "html"));
            }
            item.subject = header.text(null, "subject");
            item.mailId = identity;
            item.account = header.text(null, "account");
            // status must be numeric, and the time text is converted by TimeUtils.parseTime.
            item.state = Integer.valueOf(header.text(null, "status"));
            item.time = TimeUtils.parseTime(header.text(null, "time"));
            item.folder = 0;
            item.fromAddr = header.text(null, "from");
            item.toAddr = header.text(null, "to");
            item.cc = header.text(null, "cc");
            item.bcc = header.text(null, "bcc");
            AccountManager.getDefaultAddress();
			// The header fields are set before this check so that FilterUtil.matchesAccount sees
			// them. folder stays 0, or becomes 8 when the check fails.
			if (!FilterUtil.matchesAccount(item)) {
   				item.folder = 8;
			}
			// hasContent is false only when the stored profile's download setting is 1.
			item.hasContent = (ProfileHelper.getProfile().download != 1);
            // from must be present. A sender of SYSTEM, in any letter case, marks a system mail.
            if (item.fromAddr.equalsIgnoreCase("SYSTEM")) {
                item.systemMail = true;
            }
            // Scans head's own children. A body child supplies the size and raw bytes, and each
            // attachment child becomes a MailInfo entry.
            int count2 = header.childCount();
            for (int j = 0; j < count2; j++) {
                XmlElement child2 = (XmlElement) header.childAt(j);
                if (child2.name().equals("body")) {
                	// The bytes are chosen by the body's position j among head's children: a body
                	// as the third child reads entry 2. With no binary entries, raw is an empty
                	// array.
                	item.raw = attachments.size() > 0 ? (byte[]) attachments.get(j) : new byte[0];
                	item.size = Integer.valueOf(child2.text(null, "length"));
                } else if (child2.name().equals("attachment")) {
                    MailInfo attachment = new MailInfo();
                    attachment.name = child2.text(null, "filename");
                    // order and length must be numeric. Any attachment child sets hasAttach.
                    attachment.number = Integer.valueOf(child2.text(null, "order"));
                    attachment.length = Integer.valueOf(child2.text(null, "length"));
                    attachment.summary = child2.text(null, "summary");
                    attachment.uri = child2.text(null, "url");
                    item.attachments.add(attachment);
                    item.hasAttach = true;
                }
            }
        }
		return item;
	}

	/**
	 * type and regex must be present and numeric. Only a regex of 1 sets regex.
	 */
	public ArrayList getFilters() {
		ArrayList ret = new ArrayList();
		XmlElement response = root.child(null, "response");
		int count = response.childCount();
		for (int i = 0; i < count; i++) {
			XmlElement child = (XmlElement) response.childAt(i);
			if (child.name().equals("filter")) {
				MailDraft filter = new MailDraft();
				filter.id = child.text(null, "identity");
				filter.type = Integer.valueOf(child.text(null, "type"));
				filter.address = child.text(null, "address");
				filter.regex = Integer.valueOf(child.text(null, "regex")) == 1;
				ret.add(filter);
			}
		}
		return ret;
	}
}
