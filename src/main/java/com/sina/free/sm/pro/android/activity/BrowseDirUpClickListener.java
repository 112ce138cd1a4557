/*
 * Steps BrowseFileOrDir up one level by popping its path stack, dropping the selection and then
 * redrawing the list.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

class BrowseDirUpClickListener implements View.OnClickListener {
	final BrowseFileOrDir activity;
	BrowseDirUpClickListener(BrowseFileOrDir activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.pathStack.pop();
		activity.selectedFile = null;
		// One entry left means only the root remains, so further up moves are disabled.
		if (activity.pathStack.size() == 1)
			activity.upButton.setEnabled(false);
		activity.refreshList();
	}
}
