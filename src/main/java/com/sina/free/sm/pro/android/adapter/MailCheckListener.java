/*
 * Handles a tap on a message row's select box. It copies the box state into the item's starred
 * flag and adds or removes the mail id in the activity's selection. It then asks the activity to
 * refresh its mark text, its select-all button and its selection.
 */
package com.sina.free.sm.pro.android.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.support.Logger;

class MailCheckListener implements View.OnClickListener {

	final MessageListAdapter outer;

	com.sina.free.sm.pro.model.MailItem item = null;

	MailCheckListener(MessageListAdapter outer, com.sina.free.sm.pro.model.MailItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		CheckBox cb = (CheckBox) v;

		Button haveread_Button = (Button) outer.activity.findViewById(R.id.list_button_haveread);

		item.starred = cb.isChecked();

		Logger.debug(MessageListAdapter.LOG_TAG, "email.checked : " + item.starred);
		if (item.starred) {
			outer.activity.addSelection(item.mailId);
		} else {
			outer.activity.removeSelection(item.mailId);
		}

		// notify the change .
		outer.activity.setMarkText(item.isUnread());

		// check select status
		outer.activity.updateSelectAllButton();

		// While folder 2 is open, the have-read button is hidden after every tap.
		if (outer.activity.folder == 2) {
			haveread_Button.setVisibility(View.GONE);
		}

		outer.activity.updateSelection();

	}
}
