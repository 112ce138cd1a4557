/*
 * Shared save listener whose constructor picks one of two screens. Exactly one of the two fields
 * is non-null, and onClick dispatches on which one.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

/**
 * The save button of AddEmailAccount (submit) and of MessageEdit (onSendClicked).
 */
class SaveClickListener implements View.OnClickListener {
	final AddEmailAccount addEmailAccount;
	final MessageEdit messageEdit;
	SaveClickListener(AddEmailAccount addEmailAccount) {
		this.addEmailAccount = addEmailAccount;
		this.messageEdit = null;
	}

	SaveClickListener(MessageEdit messageEdit) {
		this.addEmailAccount = null;
		this.messageEdit = messageEdit;
	}

	@Override
	public void onClick(View v) {
		// The branch relies on that rule: a listener built for MessageEdit always takes the else
		// branch.
		if (addEmailAccount != null) {
			addEmailAccount.submit();
		} else {
			messageEdit.onSendClicked();
		}
	}
}
