/*
 * Closes the owning BrowseFile activity on any click through finish, with no result set here.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

class BrowseCloseClickListener implements View.OnClickListener {
	final BrowseFile activity;
	BrowseCloseClickListener(BrowseFile activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
