/*
 * Confirmation callback whose action depends on the notice string resource it was built with. The
 * move-to-trash notice calls deleteToTrash, the delete notice calls deleteSelected, and the
 * delete-all-in-trash notice dispatches action 4 with argument 1. Any other notice does nothing,
 * and cancelling does nothing.
 */
package com.sina.free.sm.pro.android.activity;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.support.ActionCallback;

class TrashActionCallback extends ActionCallback {

	final SinaMessageList activity;
	final int notice;
	
	TrashActionCallback(SinaMessageList activity,int notice) {
		this.activity=activity;
		this.notice=notice;
	}

	@Override
	public void onConfirm() {
		if (notice == R.string.email_move_to_trash_notice) {
			activity.deleteToTrash();
		} else if (notice == R.string.email_delete_notice) {
			activity.deleteSelected();
		} else if (notice == R.string.email_delete_all_in_trash_notice) {
			activity.dispatchAction(4, 1);
		}
	}

	@Override
	public void onCancel() {

	}
}
