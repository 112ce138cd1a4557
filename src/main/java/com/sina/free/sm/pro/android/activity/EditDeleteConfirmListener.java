package com.sina.free.sm.pro.android.activity;

import com.sina.free.sm.pro.support.ActionCallback;

/**
 * Confirm in EmailAccountEdit's delete dialog deletes the account.
 */
class EditDeleteConfirmListener extends ActionCallback {
	final EmailAccountEdit activity;
	EditDeleteConfirmListener(EmailAccountEdit activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		activity.deleteAccount();
	}
}
