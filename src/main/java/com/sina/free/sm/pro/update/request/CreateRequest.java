/*
 * Builds a Create request whose request element holds a single type element, made in the
 * constructor. Each add method finds request and then type by name and appends an email, account
 * or filter child to type, or sets its value attribute, so every one relies on the constructor
 * having run. setBodyIndex and setAttachmentIndex walk the email children already present and
 * append a body or attachment carrying an index to each, so they only reach emails added before
 * them.
 */
package com.sina.free.sm.pro.update.request;

import com.sina.free.sm.pro.data.store.AccountManager;
import com.sina.free.sm.pro.model.Contact;
import com.sina.free.sm.pro.model.MailDraft;
import com.sina.free.sm.pro.model.MailInfo;
import com.sina.free.sm.pro.model.MailItem;
import com.sina.free.sm.pro.support.TimeUtils;
import com.sina.free.sm.pro.xml.XmlElement;

import java.util.List;

public class CreateRequest extends XmlRequest {

    public CreateRequest() {
        super();
        addRequest();
        setOperation("Create");
        // type is created through root but attached as a child of request, which is where every
        // later method looks it up.
        XmlElement request = root.getElement(null, "request");
        XmlElement type = root.createElement(null, "type");
        request.addChild(2, type);
    }

    /**
     * 添加邮件数据
     */
    public void addEmail(MailItem item) {
        // Builds one email element under type, with a head carrying the mail fields as attributes,
        // a body element holding the size, and one attachment element per entry in
        // item.attachments.
        XmlElement request = root.getElement(null, "request");
        XmlElement type = request.getElement(null, "type");
        XmlElement email = type.createElement(null, "email");
        type.addChild(2, email);
        // originalID is sent only when originalId has non-blank text.
        if (item.originalId != null && item.originalId.trim().length() > 0) {
            email.setAttribute(null, "originalID", item.originalId);
        }
        // This email gets one head, whatever else type already holds.
        int emailCount = 1;
        for (int i = 0; i < emailCount; ++i) {
            XmlElement head = email.createElement(null, "head");
            head.setAttribute(null, "from", item.fromAddr);
            head.setAttribute(null, "to", item.toAddr);
            head.setAttribute(null, "cc", item.cc);
            head.setAttribute(null, "bcc", item.bcc);
            head.setAttribute(null, "reply", item.replyAddr);
            head.setAttribute(null, "subject", item.subject);
            head.setAttribute(null, "account", item.account);
            // Both "size" and the body "length" carry item.size.
            head.setAttribute(null, "size", String.valueOf(item.size));
            head.setAttribute(null, "status", String.valueOf(item.state));
            /** Tag with time **/
            head.setAttribute(null, "time", TimeUtils.formatTime(item.time));
            XmlElement body = head.createElement(null, "body");
            body.setAttribute(null, "length", String.valueOf(item.size));
            head.addChild(2, body);
            List attachments = item.attachments;
            if (attachments != null) {
                // Each entry is cast to MailInfo, so the list must hold only MailInfo objects or a
                // ClassCastException is thrown.
                for (int attIndex = 0; attIndex < attachments.size(); ++attIndex) {
                    MailInfo info = (MailInfo) attachments.get(attIndex);
                    XmlElement attachment = head.createElement(null, "attachment");
                    attachment.setAttribute(null, "filename", info.name);
                    // An attachment with a non-empty summary sends filename and summary only;
                    // otherwise it sends filename, order and length, so number 2 and length 1024
                    // give order="2" length="1024".
                    if (info.summary != null && info.summary.length() != 0) {
                        attachment.setAttribute(null, "summary", info.summary);
                    } else {
                        attachment.setAttribute(null, "order", String.valueOf(info.number));
                        attachment.setAttribute(null, "length", String.valueOf(info.length));
                    }
                    head.addChild(2, attachment);
                }
            }
            email.addChild(2, head);
        }
    }

    /**
     * 添加邮箱帐号
     */
    public void addAccount(Contact contact) {
        // Appends one account element to type carrying every connection field of the contact;
        // password is sent as given, with no blank check, unlike UpdateRequest.addAccount.
        XmlElement request = root.getElement(null, "request");
        XmlElement type = request.getElement(null, "type");
        // Field-to-attribute mapping: rport and sport come from count and rank, and rssl and sssl
        // from selected and hidden as 1 or 0.
        XmlElement account = type.createElement(null, "account");
        account.setAttribute(null, "type", String.valueOf(contact.type));
        account.setAttribute(null, "name", contact.accountName);
        account.setAttribute(null, "address", contact.address);
        account.setAttribute(null, "displayname", contact.name);
        account.setAttribute(null, "login", contact.login);
        account.setAttribute(null, "password", contact.password);
        account.setAttribute(null, "receive", contact.receive);
        account.setAttribute(null, "rport", String.valueOf(contact.receivePort));
        account.setAttribute(null, "rssl", String.valueOf(contact.receiveSsl ? 1 : 0));
        account.setAttribute(null, "send", contact.send);
        account.setAttribute(null, "sport", String.valueOf(contact.sendPort));
        account.setAttribute(null, "sssl", String.valueOf(contact.sendSsl ? 1 : 0));
        // mode always carries the value of AccountManager.getAddAccountMode(), not a field of the
        // contact.
        account.setAttribute(null, "mode", String.valueOf(AccountManager.getAddAccountMode()));
        if (contact.defaultSet) {
            account.setAttribute(null, "default", "1");
        } else {
            account.setAttribute(null, "default", "0");
        }
        // mailboxid and mailboxtype come from sortKey and sortOrder.
        account.setAttribute(null, "mailboxid", contact.sortKey);
        account.setAttribute(null, "mailboxtype", String.valueOf(contact.sortOrder));
        type.addChild(2, account);
    }

    /**
     * 添加过滤
     */
    public void addFilter(MailDraft filter) {
        // Appends a filter element to type with the filter kind, the address to match and regex as
        // 1 or 0, so regex true gives regex="1".
        XmlElement request = root.getElement(null, "request");
        XmlElement type = request.getElement(null, "type");
        XmlElement account = type.createElement(null, "filter");
        account.setAttribute(null, "type", String.valueOf(filter.type));
        account.setAttribute(null, "address", filter.address);
        account.setAttribute(null, "regex", String.valueOf(filter.regex ? 1 : 0));
        type.addChild(2, account);
    }

    /**
     * Sets the value attribute on the shared type element itself rather than adding a child to it.
     */
    public void addValue(String value) {
        XmlElement request = root.getElement(null, "request");
        XmlElement type = request.getElement(null, "type");
        type.setAttribute(null, "value", value);
    }

    /**
     * Appends a body element with the given index to every email child of type, so several emails
     * all receive the same index; with no email present it adds nothing.
     */
    public void setBodyIndex(String address, String index) {
        XmlElement request = root.getElement(null, "request");
        XmlElement type = request.getElement(null, "type");
        int count = type.getChildCount();
        for (int i = 0; i < count; ++i) {
            // Each child of type is cast to XmlElement, which holds here because every add method
            // in this class appends only elements to type.
            XmlElement email = (XmlElement) type.getChild(i);
            if (email.getName().equals("email")) {
                XmlElement body = email.createElement(null, "body");
                body.setAttribute(null, "index", index);
                email.addChild(2, body);
            }
        }
    }

    /**
     * Works like setBodyIndex, appending to every email child an attachment element whose order
     * attribute takes filename and whose index attribute takes index.
     */
    public void setAttachmentIndex(String address, String filename, String index) {
        XmlElement request = root.getElement(null, "request");
        XmlElement type = request.getElement(null, "type");
        int count = type.getChildCount();
        for (int i = 0; i < count; ++i) {
            XmlElement email = (XmlElement) type.getChild(i);
            if (email.getName().equals("email")) {
                XmlElement attachment = email.createElement(null, "attachment");
                attachment.setAttribute(null, "order", filename);
                attachment.setAttribute(null, "index", index);
                email.addChild(2, attachment);
            }
        }
    }

    /**
     * Appends an account element carrying only address, password and the current add-account mode,
     * unlike addAccount, which sends every field.
     */
    public void updateAccount(Contact contact) {
        XmlElement request = root.getElement(null, "request");
        XmlElement type = request.getElement(null, "type");
        XmlElement account = type.createElement(null, "account");
        account.setAttribute(null, "address", contact.address);
        account.setAttribute(null, "password", contact.password);
        account.setAttribute(null, "mode", String.valueOf(AccountManager.getAddAccountMode()));
        type.addChild(2, account);
    }

}
