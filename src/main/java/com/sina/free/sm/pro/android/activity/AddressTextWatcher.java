package com.sina.free.sm.pro.android.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches AddFilter's address field; a tap on Add checks the address, so an edit needs no work
 * here (the field's error hint goes away by itself when the text changes).
 */
class AddressTextWatcher implements TextWatcher {
	final AddFilter activity;
	AddressTextWatcher(AddFilter activity) {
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
