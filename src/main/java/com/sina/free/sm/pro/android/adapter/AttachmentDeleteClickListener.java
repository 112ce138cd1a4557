/*
 * Handles a tap on an attachment row's delete button by asking the hosting MessageEdit to remove
 * the attachment at the row's stored position.
 */
package com.sina.free.sm.pro.android.adapter;

import android.view.View;

import com.sina.free.sm.pro.android.activity.MessageEdit;

class AttachmentDeleteClickListener implements View.OnClickListener {
	
	final AttachmentAdapter adapter;
	final int position;
	
	AttachmentDeleteClickListener(AttachmentAdapter ada, int p) {
		adapter = ada;
		position = p;
	}

	public void onClick(View v) {
		MessageEdit edit = (MessageEdit)adapter.context;
		edit.removeAttachment(position);
	}
}
