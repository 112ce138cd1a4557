/*
 * Steps BrowseFile up one directory by popping its path stack, disabling the up button once only
 * the root entry remains, then redrawing the list.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

class BrowseUpClickListener implements View.OnClickListener {
	final BrowseFile activity;
	BrowseUpClickListener(BrowseFile activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.pathStack.pop();
		if (activity.pathStack.size() == 1)
			activity.upButton.setEnabled(false);
		activity.refreshList();
	}
}
