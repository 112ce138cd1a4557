/*
 * Handles a tap on a search result's select box: it stores the box state in starred, then
 * refreshes the activity's buttons and selection.
 */
package com.sina.free.sm.pro.android.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.sina.free.sm.pro.R;

class SearchCheckListener implements View.OnClickListener {

	final SearchResultAdapter outer;

	final com.sina.free.sm.pro.model.MailItem item;

	final CheckBox checkBox;

	SearchCheckListener(SearchResultAdapter outer,
			com.sina.free.sm.pro.model.MailItem item, CheckBox checkBox) {
		this.outer = outer;
		this.item = item;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(View v) {
		Button haveread_Button = (Button) outer.activity
				.findViewById(R.id.list_button_haveread);
		item.starred = checkBox.isChecked();
		// While readFilter or markState is -1, the first tapped item whose state is 0 or 1 sets
		// it, and later taps leave it alone. Only setting markState updates the read button text.
		if (outer.activity.readFilter == -1
				&& (item.state == 1 || item.state == 0)) {
			outer.activity.readFilter = item.state;
		}
		if (outer.activity.markState == -1
				&& (item.state == 1 || item.state == 0)) {
			outer.activity.markState = item.state;
			outer.activity.updateReadButtonText();
		}
		outer.activity.updateSelectAllText();
		if (outer.activity.folder == 2) {
			haveread_Button.setVisibility(View.GONE);
		}
		outer.activity.updateSelection();
	}
}
