/*
 * Turns mail events into Android Messages. Each public method either builds a Bundle through
 * sendMail or sends no data, and every path ends in dispatch. The what code, the provider and the
 * optional source intent are fixed at construction and shared by every send, so one instance
 * serves one receiver with one message code.
 */
package com.sina.free.sm.pro.callback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sina.free.sm.pro.model.MailItem;

/**
 * Sends a mail event to the handler of a HandlerProvider as a Message with the given what. The
 * Bundle holds the action under "com.free.sina.sm.pro.action.MAIL_EXPIRE", the mail id, the mail
 * as a MailParcel, and the adapter position taken from the source intent (-1 without one). With
 * no handler nothing is sent.
 */
public class MailMessenger implements ActionListener {
	/**
	 * AttachmentMessenger uses this same key for its action string, so receivers read the action
	 * from one key for both kinds of event.
	 */
	static final String ACTION_KEY = "com.free.sina.sm.pro.action.MAIL_EXPIRE";

	final int what;
	final HandlerProvider provider;
	private final Intent source;

	public MailMessenger(int what, HandlerProvider provider) {
		this(null, what, provider);
	}

	public MailMessenger(Intent source, int what, HandlerProvider provider) {
		this.source = source;
		this.what = what;
		this.provider = provider;
	}

	public void onNew(MailItem item) {
		sendMail("com.free.sina.sm.pro.action.NEW_MAIL", item);
	}

	public void sendDelete(MailItem item) {
		sendMail("com.free.sina.sm.pro.action.DELETE_MAIL", item);
	}

	/** After a mail was sent. */
	public void send(MailItem item) {
		sendMail("com.free.sina.sm.pro.action.SEND_MAIL", item);
	}

	/** After a mail was saved. */
	public void post(MailItem item) {
		sendMail("com.free.sina.sm.pro.action.CHANGE_MAIL", item);
	}

	/** The receivers act on what alone. */
	public void onError(MailItem item) {
		dispatch(null);
	}

	/** A mail job has no start or end to report. */
	public void onStart(Object item) {
	}

	public void onFinish(Object item) {
	}

	/** The list changed: what alone, as for "load more". */
	public void onChange(Object item) {
		dispatch(null);
	}

	private void sendMail(String action, MailItem item) {
		Bundle data = new Bundle();
		data.putString(ACTION_KEY, action);
		// item must not be null, because its mailId is read here before anything is sent.
		data.putString("shangmail.intent.extra.EMAIL_ID", item.mailId);
		data.putParcelable("shangmail.intent.extra.EMAIL_INSTANCE", new MailParcel(item));
		// Copies the row position the caller stored in the source intent. For example, an intent
		// carrying 7 gives 7, while a missing extra or a null source gives -1.
		data.putInt("shangmail.intent.extra.ADAPTER_POSITION", source == null ? -1
				: source.getIntExtra("shangmail.intent.extra.ADAPTER_POSITION", -1));
		dispatch(data);
	}

	final void dispatch(Bundle data) {
		Handler handler = provider.getHandler();
		if (handler != null) {
			// obtainMessage takes a pooled Message already aimed at this handler. With null data
			// the Message keeps an empty data Bundle.
			Message message = handler.obtainMessage(what);
			if (data != null)
				message.setData(data);
			handler.sendMessage(message);
		}
	}
}
