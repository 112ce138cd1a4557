package com.sina.free.sm.pro.android.activity;

import android.view.View;

class EmailAccountDeleteClickListener implements View.OnClickListener {
	final EmailAccountEdit activity;
	EmailAccountDeleteClickListener(EmailAccountEdit activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// This button runs confirmDelete on the activity rather than finishing it.
		activity.confirmDelete();
	}
}
