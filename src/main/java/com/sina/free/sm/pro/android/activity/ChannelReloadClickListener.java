package com.sina.free.sm.pro.android.activity;

import android.view.View;

class ChannelReloadClickListener implements View.OnClickListener {
	final ChannelSelect activity;
	ChannelReloadClickListener(ChannelSelect activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Delegates to the activity's saveSubscription; the clicked view is not used.
		activity.saveSubscription();
	}
}
