package com.sina.free.sm.pro.android.adapter;

import android.view.View;
import android.widget.CheckBox;

class AttachBoxClickListener implements View.OnClickListener {

	final MessageListAdapter outer;

	com.sina.free.sm.pro.model.MailItem item = null;

	CheckBox checkBox = null;

	MailCheckListener mailListener = null;

	AttachBoxClickListener(MessageListAdapter outer,
			com.sina.free.sm.pro.model.MailItem item, CheckBox checkBox) {
		this.outer = outer;
		this.item = item;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(View v) {
		checkBox.isChecked();
		// The click has already toggled the box, so marked takes the new state before the item goes
		// to the activity.
		this.item.marked = checkBox.isChecked();
		this.outer.activity.saveItem(this.item);
	}
}
