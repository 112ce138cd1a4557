/*
 * Sends mails in the background and, on failure, stores the mail's new state and posts a
 * notification that reopens it for editing. sendMessages records each mail in message as it goes,
 * so error handling acts on the last mail attempted. toErrorInfo turns the thrown error into a
 * CodedException whose type picks the branch in handleError. The progress dialog is replaced by a
 * short toast, and needsNetwork returns false.
 */
package com.sina.free.sm.pro.task;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.MailEventListener;
import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.data.store.NotificationHelper;
import com.sina.free.sm.pro.f.CodedException;
import com.sina.free.sm.pro.f.ParseException;
import com.sina.free.sm.pro.f.ProtocolException;
import com.sina.free.sm.pro.f.TimeoutException;
import com.sina.free.sm.pro.support.FilterUtil;
import com.sina.free.sm.pro.model.MailItem;

import java.io.IOException;

/**
 * 
 * 发送邮件的ansyc任务类
 * 
 */
public class SendEmailTask extends BaseTask {
	private MailItem message;
	private Context callerContext;

	public SendEmailTask(MailEventListener mailEventListener, Context context) {
		super(mailEventListener, context, R.string.email_sending);
		this.callerContext = context;
	}

	private void showNotification(String title, String content, Intent intent) {
		NotificationHelper.notifyWithIntent(R.drawable.ic_alert, title, content,
				intent);
	}

	private Intent createEditIntent() {
		// The intent carries edit=true and the current message under "Email" so that the edit
		// screen reopens that mail.
		Intent intent = new Intent("act_free_sina_message_edit");
		intent.putExtra("edit", true);
		intent.putExtra("Email", message);
		return intent;
	}

	@Override
	protected int getEventCode() {
		return 2000;
	}

	@Override
	protected CodedException toErrorInfo(Throwable tr) {
		CodedException info;
		// I/O errors and running out of memory both map to TimeoutException, which saves the mail
		// as a draft without attachments. Any other throwable becomes a plain CodedException with
		// code -1 and its message, which handleError treats as the retry case.
		if (tr instanceof IOException) {
			info = new TimeoutException();
		} else if (tr instanceof OutOfMemoryError) {
			info = new TimeoutException();
		} else {
			info = new CodedException(-1,
					tr.getMessage());
		}
		return info;
	}

	protected void sendMessages(MailItem... messages) throws ProtocolException,
			ParseException, IOException {
		for (MailItem msg : messages) {
			message = msg;
			// A mail whose toAddr fails FilterUtil.isValidAddressList is skipped without sending,
			// but it still becomes message.
			if (FilterUtil.isValidAddressList(msg.toAddr)) {
				MailDataFacade.sendItem(msg);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void runInBackground(Object[] params) throws ProtocolException,
			ParseException, IOException {
		sendMessages((MailItem[]) params);
	}

	@Override
	protected void showProgressDialog() {
		if (context != null) {
			Toast.makeText(context, AppUtils.getString(R.string.email_sending),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected boolean handleError(CodedException errorInfo) {
		if (errorInfo != null) {
			String title = AppUtils.getString(R.string.email_send_fail);
			if (errorInfo instanceof ParseException) {
				String content = "";
				// sentStatus 1 selects the text saying the mail was sent but there was no room to
				// save it. Any other value selects the text saying sending failed and the draft
				// could not be saved.
				if (message.sentStatus != 1) {
					content = AppUtils
							.getString(R.string.send_mail_fail_and_not_enough_space_to_save_draft);
				} else {
					content = AppUtils
							.getString(R.string.email_send_ok_not_enough_storage_space_to_save);
				}
				showNotification(title, content, createEditIntent());
			} else if (errorInfo instanceof TimeoutException) {
				// On this path, attachments are dropped and sentStatus is reset to 0 before status 3
				// is stored and the draft is offered for editing.
				message.attachments = null;
				message.hasAttach = false;
				message.sentStatus = 0;
				try {
					MailDataFacade.setStatusChecked(message, 3);

					String content = AppUtils
							.getString(R.string.email_send_fail_and_save_as_draft);
					Intent intent = createEditIntent();
					showNotification(title, content, intent);
				} catch (final ParseException e) {
					handleError(e);
					return false;
				}
			} else {
				// All other errors store sentStatus 2 with status 1 and offer a retry.
				message.sentStatus = 2;
				try {
					MailDataFacade.setStatusChecked(message, 1);

					String content = AppUtils
							.getString(R.string.email_send_fail_please_retry);
					Intent intent = createEditIntent();
					showNotification(title, content, intent);
				} catch (final ParseException e) {
					handleError(e);
					return false;
				}
			}
		}

		// The result is false on every path, including after the recursive handling.
		return false;
	}

	@Override
	protected boolean needsNetwork() {
		return false;
	}
}
