/*
 * Turns attachment download events into handler messages through MailMessenger's dispatch. The
 * Bundle holds only the action and the wrapped attachment, with no mail id or adapter position.
 * onStart and onFinish cast their Object to MailInfo, so any other type throws ClassCastException.
 * onChange keeps the inherited message with no data.
 */
package com.sina.free.sm.pro.callback;

import android.os.Bundle;

import com.sina.free.sm.pro.model.MailInfo;

/**
 * Sends an attachment download event: the action and the attachment as an AttachmentParcel under
 * "shangmail.intent.extra.ATTACH_INSTANCE".
 */
public class AttachmentMessenger extends MailMessenger {

	public AttachmentMessenger(int what, HandlerProvider provider) {
		super(what, provider);
	}

	@Override
	public void onStart(Object info) {
		sendAttachment("com.free.sina.sm.pro.action.ATTACH_DOWN_START", (MailInfo) info);
	}

	@Override
	public void onFinish(Object info) {
		sendAttachment("com.free.sina.sm.pro.action.ATTACH_DOWN_FINISH", (MailInfo) info);
	}

	/** The download failed. */
	public void send(MailInfo info) {
		sendAttachment("com.free.sina.sm.pro.action.ERROR", info);
	}

	private void sendAttachment(String action, MailInfo info) {
		Bundle data = new Bundle();
		data.putString(ACTION_KEY, action);
		data.putParcelable("shangmail.intent.extra.ATTACH_INSTANCE", new AttachmentParcel(info));
		dispatch(data);
	}
}
