/*
 * Offers completed email addresses in an AutoCompleteTextView while the user types a name. With no
 * @ in the text, each suffix is appended to it and the results become the dropdown; once an @
 * appears, the adapter fixed at construction is used instead. The two short constructors take
 * their fields from AddEmailAccountOnStartUp or Login; the first passes an empty adapter, so after
 * an @ its dropdown is empty.
 */
package com.sina.free.sm.pro.android.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

class EmailSuffixWatcher implements TextWatcher {
	final Context activity;
	final String[] suffixes;
	private ArrayAdapter adapter;
	final AutoCompleteTextView suffixSpinner;
	final String[] candidates;
	EmailSuffixWatcher(AddEmailAccountOnStartUp activity,String[] suffixes) {
		this(activity, activity.emailField, activity.suffixes,
				new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{}), suffixes);
	}

	EmailSuffixWatcher(Login login, ArrayAdapter adapter, String[] suffixes) {
		this(login, login.usernameInput, login.emailSuffixes, adapter, suffixes);
	}

	EmailSuffixWatcher(Context activity, AutoCompleteTextView suffixSpinner, String[] candidates, ArrayAdapter adapter, String[] suffixes) {
		this.activity = activity;
		this.suffixSpinner = suffixSpinner;
		this.candidates = candidates;
		this.adapter = adapter;
		this.suffixes = suffixes;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String input = s.toString();
		if (!input.contains("@")) {
			for (int i = 0; i < suffixes.length; i++) {
				candidates[i] = input+suffixes[i];
			}
			suffixSpinner.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, candidates));
		} else {
			suffixSpinner.setAdapter(adapter);
		}
	}
}
