package com.sina.free.sm.pro.android.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches EmailAccountEdit's four text fields; its save checks and stores the edits, so an edit
 * needs no work here (the field's error hint goes away by itself when the text changes).
 */
class AccountTextWatcher implements TextWatcher {
	final EmailAccountEdit activity;
	AccountTextWatcher(EmailAccountEdit activity) {
		this.activity = activity;
	}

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
