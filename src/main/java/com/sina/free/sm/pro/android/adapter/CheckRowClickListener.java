/*
 * Makes a tap anywhere on the check row behave like a tap on its select box.
 */
package com.sina.free.sm.pro.android.adapter;

import android.view.View;
import android.widget.CheckBox;

class CheckRowClickListener implements View.OnClickListener {

	final MessageListAdapter outer;

	CheckBox checkBox = null;

	MailCheckListener mailListener = null;

	CheckRowClickListener(MessageListAdapter outer, CheckBox checkBox,
			MailCheckListener mailListener) {
		this.outer = outer;
		this.checkBox = checkBox;
		this.mailListener = mailListener;
	}

	@Override
	public void onClick(View v) {
		// The box is flipped first, so the listener reads the new checked state, just as it would
		// after a direct tap on the box.
		this.checkBox.setChecked(!this.checkBox.isChecked());
		this.mailListener.onClick(this.checkBox);
	}
}
