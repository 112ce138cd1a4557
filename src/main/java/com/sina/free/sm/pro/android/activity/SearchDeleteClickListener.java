/*
 * Handles the search screen's delete button. By folder it chooses between moving to trash and
 * permanent deletion, optionally behind a confirmation dialog.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

import com.sina.free.sm.pro.R;

class SearchDeleteClickListener implements View.OnClickListener {
	
	final SearchActivity activity;
	
	SearchDeleteClickListener(SearchActivity activity) {
		this.activity=activity;
	}

	@Override
	public void onClick(View v) {
		// Outside folder 4 the selection is moved; in folder 4 it is deleted. With confirmDelete
		// set, the dialog is shown first.
		if (4 != activity.folder) {
			if (activity.confirmDelete) {
				activity
						.confirmDelete(R.string.email_move_to_trash_notice);
				// In the confirm paths, the bar hides as soon as the dialog is requested, before
				// the user answers.
				activity.hideBottomBar();
			} else {
				activity.moveSelectedMessages();

			}
		} else {
			if (activity.confirmDelete) {
				activity
						.confirmDelete(R.string.email_delete_notice);
				activity.hideBottomBar();
			} else {
				activity.deleteMessages();
				activity.hideBottomBar();
			}
		}
	}

}
