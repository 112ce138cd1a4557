package com.sina.free.sm.pro.android.activity;

import com.sina.free.sm.pro.support.ActionCallback;

/**
 * Confirm in EmailAccountList's delete dialog deletes the selected account.
 */
class ListDeleteConfirmListener extends ActionCallback {
	final EmailAccountList activity;
	ListDeleteConfirmListener(EmailAccountList activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		activity.runDeleteTask();
	}
}
