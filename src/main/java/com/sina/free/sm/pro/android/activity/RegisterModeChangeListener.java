/*
 * Maps the register screen's mode radio buttons onto Register.mode and its hint text. The forward
 * button sets mode 1 with the forward hint, the pop button sets mode 0 with the pop hint, and any
 * other checked id leaves both unchanged.
 */
package com.sina.free.sm.pro.android.activity;

import android.widget.RadioGroup;

import com.sina.free.sm.pro.R;

class RegisterModeChangeListener implements RadioGroup.OnCheckedChangeListener {
		final Register register;
		RegisterModeChangeListener(Register register) {
				this.register=register;
			}


			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == register.forwardModeButton.getId()) {
				    register.mode = 1;
				    register.modeHintText.setText(R.string.add_email_account_mode_forward_display);
			    } else if (checkedId == register.popModeButton.getId()) {
				    register.mode = 0;
				    register.modeHintText.setText(R.string.add_email_account_mode_pop_display);
			    }
			}}
