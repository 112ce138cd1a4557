/*
 * TextWatcher with three empty callbacks; it holds the settings activity but changes nothing in
 * it.
 */
package com.sina.free.sm.pro.android.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the POP and SMTP host fields of EmailAccountEditSetting; its save checks the servers and
 * ports, so an edit needs no work here (the field's error hint goes away by itself when the text
 * changes).
 */
class ServerSettingWatcher implements TextWatcher {
	final EmailAccountEditSetting activity;
	ServerSettingWatcher(EmailAccountEditSetting activity) {
		this.activity = activity;
	}

	/**
	 * All three methods are required by TextWatcher. Anything added to them would run on every
	 * keystroke in both host fields.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
