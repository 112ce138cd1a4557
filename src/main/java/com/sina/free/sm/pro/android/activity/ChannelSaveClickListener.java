package com.sina.free.sm.pro.android.activity;

import android.view.View;

class ChannelSaveClickListener implements View.OnClickListener {
	final ChannelSelect activity;
	ChannelSaveClickListener(ChannelSelect activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Delegates to the activity's saveSubscription; the clicked view is not used.
		activity.saveSubscription();
	}
}
