package com.sina.free.sm.pro.android.adapter;

import android.view.View;
import android.widget.CheckBox;

class SearchAttachListener implements View.OnClickListener {

	final SearchResultAdapter outer;

	final com.sina.free.sm.pro.model.MailItem item;

	final CheckBox checkBox;

	SearchAttachListener(SearchResultAdapter outer,
			com.sina.free.sm.pro.model.MailItem item, CheckBox checkBox) {
		this.outer = outer;
		this.item = item;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(View v) {
		// The box is already toggled, so marked copies its new state before the item goes to the
		// activity.
		this.item.marked = checkBox.isChecked();
		this.outer.activity.saveItem(item);
	}
}
