/*
 * Hands each click on its view to EmailAccountEdit.saveChanges, which does the actual saving.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

class EmailAccountSaveClickListener implements View.OnClickListener {
	final EmailAccountEdit activity;
	EmailAccountSaveClickListener(EmailAccountEdit activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.saveChanges();
	}
}
