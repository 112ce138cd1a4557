package com.sina.free.sm.pro.android.activity;

import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

class AddAccountPasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
	
	final AddEmailAccount account;
	
	AddAccountPasswordVisibilityListener(AddEmailAccount account) {
		this.account=account;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked shows the password as plain text by dropping the transformation; unchecked masks
		// it again with the shared password transformation.
		if (isChecked) {
			account.passwordField.setTransformationMethod(null);
		} else {
			account.passwordField
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		}
	}

}
