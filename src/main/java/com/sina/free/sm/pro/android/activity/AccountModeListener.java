package com.sina.free.sm.pro.android.activity;

import android.widget.RadioGroup;

import com.sina.free.sm.pro.R;

/**
 * Keeps activity.accountType and its label in step with the checked radio button.
 */
class AccountModeListener implements RadioGroup.OnCheckedChangeListener {
	final AddEmailAccountOnStartUp activity;
	AccountModeListener(AddEmailAccountOnStartUp activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// mode 1 is forwarding, mode 0 is POP
		if (checkedId == activity.forwardButton.getId()) {
			activity.accountType = 1;
			activity.displayView.setText(R.string.add_email_account_mode_forward_display);
		}else if (checkedId == activity.popButton.getId()) {
			activity.accountType = 0;
			activity.displayView.setText(R.string.add_email_account_mode_pop_display);
		}
	}
}
