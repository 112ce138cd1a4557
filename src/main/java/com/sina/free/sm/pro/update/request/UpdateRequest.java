/*
 * Builds an Update request whose constructor creates one type element under request;
 * addConfiguration, addAccount and addChannels append children to it, and addValue sets its value
 * attribute. Booleans are sent as 1 or 0 throughout, and each add method can be called repeatedly
 * to append more children.
 */
package com.sina.free.sm.pro.update.request;

import com.sina.free.sm.pro.model.Attachment;
import com.sina.free.sm.pro.model.Contact;
import com.sina.free.sm.pro.model.SyncSettings;
import com.sina.free.sm.pro.xml.XmlElement;

import java.util.List;

/**
 * 更新操作请求
 */
public class UpdateRequest extends XmlRequest {

    public UpdateRequest() {
        super();
        addRequest();
        setOperation("Update");
        XmlElement request = root.getElement(null, "request");
        XmlElement type = root.createElement(null, "type");
        request.addChild(2, type);
    }

    /**
     * Writes the sync settings as attributes of a configuration element, with the signature as its
     * text child; work start and end, weekdays, download, filter type and clean time go out as
     * their numbers.
     */
    public void addConfiguration(SyncSettings mode) {
        XmlElement request = root.getElement(null, "request");
        XmlElement type = request.getElement(null, "type");
        XmlElement config = type.createElement(null, "configuration");
        XmlElement signature = config.createElement(null, "signature");
        // allday is inverted: workTimeOnly true sends 0.
        config.setAttribute(null, "allday", String.valueOf(mode.workTimeOnly ? 0 : 1));
        config.setAttribute(null, "starttime", String.valueOf(mode.workStart));
        config.setAttribute(null, "endtime", String.valueOf(mode.workEnd));
        config.setAttribute(null, "weekday", String.valueOf(mode.workDays));
        config.setAttribute(null, "download", String.valueOf(mode.download));
        // html takes its value from verified.
        config.setAttribute(null, "html", String.valueOf(mode.verified ? 1 : 0));
        config.setAttribute(null, "filtertype", String.valueOf(mode.filterType));
        config.setAttribute(null, "autoreply", String.valueOf(mode.autoReply ? 1 : 0));
        config.setAttribute(null, "usesignature", String.valueOf(mode.useSignature ? 1 : 0));
        config.setAttribute(null, "selfbcc", String.valueOf(mode.selfBcc ? 1 : 0));
        // cleantime carries the keepMails value.
        config.setAttribute(null, "cleantime", String.valueOf(mode.keepMails));
        // A null signature is sent as an empty signature text.
        signature.addChild(4, mode.signature == null ? "" : mode.signature);
        config.addChild(2, signature);
        type.addChild(2, config);
    }

    /**
     * Each call appends an account element keyed by contact.id as its identity attribute.
     */
    public void addAccount(Contact contact) {
        XmlElement request = root.getElement(null, "request");
        XmlElement type = request.getElement(null, "type");
        XmlElement account = type.createElement(null, "account");
        account.setAttribute(null, "identity", contact.id);
        // A contact marked default sends only identity and default="1"; any other contact sends
        // identity plus every account field but no default attribute.
        if (contact.defaultSet) {
            account.setAttribute(null, "default", String.valueOf(contact.defaultSet ? 1 : 0));
        } else {
            // This type is the contact's account type number, set as an attribute of the account
            // element, not the request's type element.
            account.setAttribute(null, "type", String.valueOf(contact.type));
            account.setAttribute(null, "name", contact.accountName);
            account.setAttribute(null, "displayname", contact.name);
            account.setAttribute(null, "login", contact.login);
            // password is sent only when it has non-blank text, so leaving it blank keeps the
            // stored one out of the request.
            if (contact.password != null && contact.password.trim().length() > 0) {
                account.setAttribute(null, "password", contact.password);
            }
            account.setAttribute(null, "address", contact.address);
            account.setAttribute(null, "receive", contact.receive);
            account.setAttribute(null, "rport", String.valueOf(contact.receivePort));
            account.setAttribute(null, "rssl", String.valueOf(contact.receiveSsl ? 1 : 0));
            account.setAttribute(null, "send", contact.send);
            account.setAttribute(null, "sport", String.valueOf(contact.sendPort));
            account.setAttribute(null, "sssl", String.valueOf(contact.sendSsl ? 1 : 0));
            // mailboxid and mailboxtype come from sortKey and sortOrder, as in CreateRequest.
            account.setAttribute(null, "mailboxid", contact.sortKey);
            account.setAttribute(null, "mailboxtype", String.valueOf(contact.sortOrder));
        }
        type.addChild(2, account);
    }

    /**
     * Sets value on the type element, which the constructor guarantees exists.
     */
    public void addValue(String value) {
        XmlElement request = root.getElement(null, "request");
        XmlElement type = request.getElement(null, "type");
        type.setAttribute(null, "value", value);
    }

    /**
     * channels must hold Attachment objects; the unchecked cast means any other element fails with
     * ClassCastException inside the loop, and an empty list adds nothing.
     */
    public void addChannels(List channels) {
        XmlElement request = root.getElement(null, "request");
        XmlElement type = request.getElement(null, "type");
        for (Attachment channel : (List<Attachment>) channels) {
            XmlElement xmlChannel = type.createElement(null, "channel");
            xmlChannel.setAttribute(null, "identity", channel.id);
            // subscribed is 1 or 0 from subscribed.
            xmlChannel.setAttribute(null, "subscribed", String.valueOf(channel.subscribed ? 1 : 0));
            type.addChild(2, xmlChannel);
        }
    }

}
