/*
 * Closes the owning ChannelSelect activity on any click by calling finish, without setting a
 * result.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

class ChannelCloseClickListener implements View.OnClickListener {
	final ChannelSelect activity;
	ChannelCloseClickListener(ChannelSelect activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
