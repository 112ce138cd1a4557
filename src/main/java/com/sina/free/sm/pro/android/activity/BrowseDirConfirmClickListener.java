/*
 * Confirms a choice in BrowseFileOrDir by handing a path to its returnPath method.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

class BrowseDirConfirmClickListener implements View.OnClickListener {
	final BrowseFileOrDir activity;
	BrowseDirConfirmClickListener(BrowseFileOrDir activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A selected entry wins; with nothing selected, the directory currently shown is returned
		// instead.
		if (activity.selectedFile != null)
			activity.returnPath(activity.selectedFile.getAbsolutePath());
		else
			activity.returnPath(activity.currentPath);
	}
}
