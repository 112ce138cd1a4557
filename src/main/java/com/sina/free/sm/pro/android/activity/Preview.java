/*
 * Shows an attachment's remote page and drives one button that either downloads the attachment or
 * opens the saved copy. onCreate wires the views, registers the handler and loads the page.
 * saveToSdcard announces a start through an AttachmentMessenger built over this screen's handler,
 * then runs DownloadAttachmentTask. The task's completion event 1800 announces a finish the same
 * way. handlePreviewMessage filters those messages by attachment and sets the button from whether
 * the file exists and whether a download is running.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.callback.AttachmentMessenger;
import com.sina.free.sm.pro.callback.AttachmentParcel;
import com.sina.free.sm.pro.data.store.ProfileHelper;
import com.sina.free.sm.pro.model.DialogParams;
import com.sina.free.sm.pro.model.MailInfo;
import com.sina.free.sm.pro.support.DialogFactory;
import com.sina.free.sm.pro.support.FileIcons;
import com.sina.free.sm.pro.support.FilterUtil;
import com.sina.free.sm.pro.support.HandlerRegistry;
import com.sina.free.sm.pro.support.IntentUtils;
import com.sina.free.sm.pro.task.DownloadAttachmentTask;

import java.io.File;

/**
 * Previews an attachment (action act_free_sina_preview, extras "Attachment" and
 * "shangmail.intent.extra.ATTACH_DOWNLOADING"): its remote page in a WebView, with a button that
 * saves it to the download folder or, once saved, opens it. The handler is registered as
 * "Preview", so a download that MessageView finishes reaches this screen too.
 */
public class Preview extends Activity implements MailEventListener {

	/**
	 * Set once in onCreate from the intent extra, and null when the extra is missing. savedFile
	 * reads its name, so the button methods assume it is non-null.
	 */
	MailInfo attachment;
	boolean pageLoading = false;
	final Handler handler = new PreviewHandler(this);
	private Button saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);
		attachment = (MailInfo) getIntent().getSerializableExtra("Attachment");
		WebView page = (WebView) findViewById(R.id.preview_content);
		page.setWebViewClient(new PreviewWebViewClient(this));
		saveButton = (Button) findViewById(R.id.preview_save);
		saveButton.setOnClickListener(new PreviewButtonListener(this));
		findViewById(R.id.preview_close).setOnClickListener(new PreviewCloseListener(this));
		// Registered before the null check, so onDestroy's unregister always has a matching
		// registration, even when the screen only reports that there is nothing to preview.
		HandlerRegistry.register("Preview", handler);
		if (attachment == null || attachment.uri == null) {
			// The string id is used as the message code. The early return skips updateButton and
			// loadUrl, so the button keeps its layout text and the page stays empty.
			handler.sendEmptyMessage(R.string.email_preview_no);
			return;
		}
		// The extra tells whether a download of this attachment was already running when the
		// screen opened, so the button starts disabled in that case. It reads as false when
		// absent.
		updateButton(getIntent().getBooleanExtra("shangmail.intent.extra.ATTACH_DOWNLOADING", false));
		page.loadUrl(attachment.uri);
	}

	@Override
	protected void onDestroy() {
		HandlerRegistry.unregister("Preview");
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only the email_preview id is built here, as a cancelable dialog; every other id goes to
		// the superclass.
		if (id != R.string.email_preview) {
			return super.onCreateDialog(id);
		}
		DialogParams params = new DialogParams();
		params.message = R.string.email_preview;
		params.cancelable = true;
		return DialogFactory.create(11100, this, params);
	}

	private File savedFile() {
		// The path is the profile's storage folder plus the attachment's own name, so two
		// attachments with the same name map to the same file.
		return new File(ProfileHelper.getProfile().storagePath, attachment.name);
	}

	boolean isSaved() {
		// Only a regular file counts: no file, or a directory of that name, reads as not saved.
		return savedFile().isFile();
	}

	/** Opens the saved copy in the app that views its type, as MessageView does. */
	void openSaved() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(savedFile()), FileIcons.getMimeType(attachment.name));
		if (IntentUtils.canHandle(this, intent)) {
			startActivity(intent);
		} else {
			Toast.makeText(this, R.string.application_not_avalilable, Toast.LENGTH_SHORT).show();
		}
	}

	/** Downloads the attachment to the download folder; the button waits until it is done. */
	void saveToSdcard() {
		notifyAttachment(true);
		// This activity is passed as the task's listener, so its completion arrives as onEvent
		// code 1800, which announces the finish.
		new DownloadAttachmentTask(this, this).execute(new MailInfo[] { attachment });
	}

	private void notifyAttachment(boolean started) {
		// Each call builds a fresh messenger over this screen's handler; the numeric id is passed
		// through as given.
		AttachmentMessenger messenger = new AttachmentMessenger(-1412567291,
				new PreviewHandlerProvider(this, handler));
		if (started) {
			messenger.onStart(attachment);
		} else {
			messenger.onFinish(attachment);
		}
	}

	/** 1800: the download this screen started is done, or failed (no result): the button comes back. */
	@Override
	public void onEvent(int code, Object result) {
		if (code == 1800) {
			notifyAttachment(false);
		}
	}

	/** A download started, finished or failed: the button follows. */
	void handlePreviewMessage(Message message) {
		Bundle data = message.getData();
		String action = data.getString("com.free.sina.sm.pro.action.MAIL_EXPIRE");
		AttachmentParcel parcel = data.getParcelable("shangmail.intent.extra.ATTACH_INSTANCE");
		MailInfo att = parcel == null ? null : (MailInfo) parcel.getValue();
		// Messages without an action or parcel, or for another attachment, are dropped, because
		// the handler is registered under a shared name and can receive other downloads' events.
		if (action == null || att == null || !att.equals(attachment)) {
			return;
		}
		// Any action other than the start action counts as an end: the observer is removed and the
		// button is enabled again.
		if (action.equals("com.free.sina.sm.pro.action.ATTACH_DOWN_START")) {
			FilterUtil.addObserver(attachment);
			updateButton(true);
		} else {
			FilterUtil.removeObserver(attachment);
			updateButton(false);
		}
	}

	private void updateButton(boolean downloading) {
		// The label is recomputed on every call, so after a finished download it reads Open. While
		// a download runs the button stays disabled, whatever its label.
		saveButton.setText(isSaved() ? R.string.btnOpen : R.string.btnDownload);
		saveButton.setEnabled(!downloading);
	}
}
