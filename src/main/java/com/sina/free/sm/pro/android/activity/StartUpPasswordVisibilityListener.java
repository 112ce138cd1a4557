/*
 * Checkbox listener for AddEmailAccountOnStartUp that switches how its passwordField is displayed.
 * The entered text itself is never read or changed here; only the transformation method applied to
 * it changes.
 */
package com.sina.free.sm.pro.android.activity;

import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

class StartUpPasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
	final AddEmailAccountOnStartUp activity;
	StartUpPasswordVisibilityListener(AddEmailAccountOnStartUp activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked removes the transformation so the password shows as plain text; unchecked masks
		// it again.
		if(isChecked){
			activity.passwordField.setTransformationMethod(null);
		}else{
			activity.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}
}
