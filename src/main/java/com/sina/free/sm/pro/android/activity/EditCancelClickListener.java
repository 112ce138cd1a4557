package com.sina.free.sm.pro.android.activity;

import android.view.View;

class EditCancelClickListener implements View.OnClickListener {
	final EmailAccountEdit activity;
	EditCancelClickListener(EmailAccountEdit activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
