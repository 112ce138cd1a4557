/*
 * Closes the AddEmailAccount screen when its cancel button is clicked, by calling finish on the
 * activity passed in.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

class AddEmailCancelListener implements View.OnClickListener {
	final AddEmailAccount addEmailAccount;
AddEmailCancelListener(AddEmailAccount addEmailAccount) {
	this.addEmailAccount=addEmailAccount;
}
		@Override
		public void onClick(View view) {
			addEmailAccount.finish();
		}
	}
