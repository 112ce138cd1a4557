/*
 * Closes the owning BrowseFileOrDir activity on any click by calling finish, setting no result in
 * this listener.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

class BrowseDirCloseClickListener implements View.OnClickListener {
	final BrowseFileOrDir activity;
	BrowseDirCloseClickListener(BrowseFileOrDir activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
