/*
 * Handles a tap on an attachment row's button in MessageView. An attachment with a non-blank
 * storage path is opened by its name. One without a storage path is passed to MessageView's
 * download request along with its row position.
 */
package com.sina.free.sm.pro.android.adapter;

import android.view.View;

import com.sina.free.sm.pro.android.activity.MessageView;
import com.sina.free.sm.pro.data.store.ProfileHelper;
import com.sina.free.sm.pro.model.MailInfo;

class AttachmentDownloadClickListener implements View.OnClickListener {
	
	final AttachmentAdapter adapter;
	final MailInfo attachment;
	final MessageView messageView;
	final int position;
	String accountKey ;
	
	AttachmentDownloadClickListener(AttachmentAdapter ada, MailInfo att, MessageView view, int p) {
		adapter = ada;
		attachment = att;
		messageView = view;
		position = p;
		accountKey = ProfileHelper.getProfile().storagePath;
	}

	public void onClick(View v) {			
		if(attachment.storage != null && attachment.storage.trim().length() != 0) {
			messageView.openAttachment(attachment.name);
		} else {
			messageView.requestAttachDownload(attachment, position);				
		}
	}
}
