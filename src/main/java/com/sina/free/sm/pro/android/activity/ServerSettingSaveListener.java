/*
 * Save button of EmailAccountEditSetting; any checking and storing happens in saveSettings, and
 * this class only passes the click on.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

class ServerSettingSaveListener implements View.OnClickListener {
	final EmailAccountEditSetting activity;
	ServerSettingSaveListener(EmailAccountEditSetting activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.saveSettings();
	}
}
