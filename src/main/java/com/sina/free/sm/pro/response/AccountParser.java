/*
 * Turns a reply that describes one account into a Contact. The parser takes over an existing
 * response's XML tree. getAccountDetails then reads response/account and copies each field into a
 * new Contact.
 */
package com.sina.free.sm.pro.response;

import com.sina.free.sm.pro.model.Contact;
import com.sina.free.sm.pro.xml.XmlElement;

public class AccountParser extends BaseResponse {
    public AccountParser() {
    }

	/**
	 * Shares the given response's tree by reference. The implicit BaseResponse constructor first
	 * builds an empty mxml root, and this assignment replaces it.
	 */
	public AccountParser(BaseResponse response) {
		root = response.root;
	}

	/**
	 * Both the response and the account elements must exist. Every numeric field must be present
	 * and parse, or Integer.valueOf throws NumberFormatException. Each flag is true only for 1, so
	 * rssl 0 or 2 gives receiveSsl false.
	 */
	public Contact getAccountDetails() {
		XmlElement response = root.child(null, "response").child(null, "account");
		Contact contact = new Contact();
		contact.id = response.text(null, "identity");
		contact.type = Integer.valueOf(response.text(null, "type"));
		contact.accountName = response.text(null, "name");
		contact.name = response.text(null, "displayname");
		contact.address = response.text(null, "address");
		contact.login = response.text(null, "login");
		contact.password = response.text(null, "password");
		contact.receive = response.text(null, "receive");
		contact.receivePort = Integer.valueOf(response.text(null, "rport"));
		contact.receiveSsl = Integer.valueOf(response.text(null, "rssl")) == 1;
		contact.send = response.text(null, "send");
		contact.sendPort = Integer.valueOf(response.text(null, "sport"));
		contact.sendSsl = Integer.valueOf(response.text(null, "sssl")) == 1;
		contact.defaultSet = Integer.valueOf(response.text(null, "default")) == 1;
		contact.status = Integer.valueOf(response.text(null, "status"));
		contact.sortKey = response.text(null, "mailboxid");
		return contact;
	}
}
