/*
 * Cancel button of EmailAccountEditSetting: the activity finishes and nothing is saved on this
 * path.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

class ServerSettingCancelListener implements View.OnClickListener {
	final EmailAccountEditSetting activity;
	ServerSettingCancelListener(EmailAccountEditSetting activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
