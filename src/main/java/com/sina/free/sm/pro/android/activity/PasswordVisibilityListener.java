/*
 * Keeps the Register screen's password and confirm-password fields in step with a show-password
 * toggle. Checking it removes the transformation so both fields show plain text, and unchecking
 * restores the password mask on both.
 */
package com.sina.free.sm.pro.android.activity;

import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

	class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
		final Register register;

		PasswordVisibilityListener(Register register){
				this.register=register;
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Both fields always change together, so the two entries are never shown in
				// different modes.
				if (isChecked) {//如果选中，显示密码    
		            register.passwordText.setTransformationMethod(null); 
		            register.confirmPasswordText.setTransformationMethod(null);
		        } else {//否则隐藏密码    
		            register.passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());  
		            register.confirmPasswordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		        }
			}

	}
