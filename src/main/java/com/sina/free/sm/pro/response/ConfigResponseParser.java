/*
 * Reads configuration replies into model objects. Each getter starts at the response element of
 * the shared tree. List getters scan its direct children by tag name, keep document order and skip
 * other tags. The other getters read fixed child elements. The getters only read, so they can be
 * called in any order. Numeric fields go through Integer.valueOf, so one missing or non-numeric
 * value throws and no partial list is returned.
 */
package com.sina.free.sm.pro.response;

import com.sina.free.sm.pro.data.PreferenceStore;
import com.sina.free.sm.pro.model.Attachment;
import com.sina.free.sm.pro.model.Contact;
import com.sina.free.sm.pro.model.LabelValue;
import com.sina.free.sm.pro.model.MailDraft;
import com.sina.free.sm.pro.model.SyncSettings;
import com.sina.free.sm.pro.xml.XmlElement;

import java.util.ArrayList;
import java.util.List;

public class ConfigResponseParser extends BaseResponse {
    public ConfigResponseParser() {
    }

    /**
     * Takes over the given response's XML tree by reference, so the empty mxml root built by the
     * implicit default constructor is discarded.
     */
    public ConfigResponseParser(BaseResponse response) {
        root = response.root;
    }

    /**
     * Builds one Contact per account child. Every numeric field must be present. Each flag is true
     * only for the value 1: rssl 1 gives receiveSsl true, and rssl 0 gives false.
     */
    public List getAccounts() {
		List ret = new ArrayList();
		XmlElement response = root.child(null, "response");
		// A response element must exist, since childCount is called on it directly.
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
				// Unlike AccountParser, this also fills sortOrder, from mailboxtype.
				contact.sortOrder = Integer.valueOf(child.text(null, "mailboxtype"));
				ret.add(contact);
			}
		}
		return ret;
	}

	/**
	 * Makes label/value pairs from capability children, with id as the label and property as the
	 * value. A missing property is stored as an empty string, so the values in the list are never
	 * null.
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
	 * When response has no configuration element, the settings come from
	 * PreferenceStore.loadGlobalConfig. Otherwise a new SyncSettings is filled field by field from
	 * the reply.
	 */
	public SyncSettings getConfiguration() {
        // The response element must exist. Only configuration may be absent.
        XmlElement r = root.child(null, "response");
		XmlElement response = r.child(null, "configuration");
        SyncSettings settings;
        if (response == null) {
            settings = PreferenceStore.loadGlobalConfig();
        } else {
            // The signature element is optional. It is looked up once here and applied after the
            // scalar fields.
            XmlElement signature = response.child(null, "signature");
    		settings = new SyncSettings();
    		// Only present elements override defaults. allday is inverted: 1 gives workTimeOnly false,
    		// any other number gives true.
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
    			// Flags such as autoreply are true for 1 and false for any other number. A present
    			// but non-numeric value throws.
    			settings.autoReply = (Integer.valueOf(response.text(null, "autoreply")) == 1);
    		}
    		if (response.text(null, "global_use_signature") != null) {
    			settings.useSignature = (Integer.valueOf(response.text(null, "global_use_signature")) == 1);
    		}
    		if (response.text(null, "global_selfbcc") != null) {
    			settings.selfBcc = (Integer.valueOf(response.text(null, "global_selfbcc")) == 1);
    		}
    		if (response.text(null, "global_accountlimit") != null) {
    			// global_accountlimit is stored in maxItems, and global_check_frequency further
    			// down goes into syncMode.
    			settings.maxItems = Integer.valueOf(response.text(null, "global_accountlimit"));
    		}
    		if (response.text(null, "global_keep_mails") != null) {
    			settings.keepMails = Integer.valueOf(response.text(null, "global_keep_mails"));
    		}
    		if (response.text(null, "global_check_frequency") != null) {
    			settings.syncMode = Integer.valueOf(response.text(null, "global_check_frequency"));
    		}
    		// Without a signature element, the default signature of the new SyncSettings stays in
    		// place.
    		if (signature != null) {
    			settings.signature = signature.textAt(0);
    		}
        }
		return settings;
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
				// Filter rules are carried in MailDraft objects, one per filter child, in document
				// order.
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

	/**
	 * Both the response and the ticket elements must exist. The result is the ticket's text at
	 * index 0.
	 */
	public String getTicket() {
        XmlElement response = root.child(null, "response");
        return response.child(null, "ticket").textAt(0);
    }
}
