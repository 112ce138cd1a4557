/*
 * Radio-group listener that writes the server type chosen in EmailAccountEditSetting into the
 * activity's serverType field.
 */
package com.sina.free.sm.pro.android.activity;

import android.widget.RadioGroup;

/**
 * Keeps activity.serverType in step with the checked radio button: 1 is POP3 (Contact.type's
 * default), 2 is IMAP.
 */
class ServerChoiceListener implements RadioGroup.OnCheckedChangeListener {
	final EmailAccountEditSetting activity;
	ServerChoiceListener(EmailAccountEditSetting activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == activity.pop3Radio.getId()) {
			activity.serverType = 1;
		} else if (checkedId == activity.imapRadio.getId()) {
			activity.serverType = 2;
		}
	}
}
