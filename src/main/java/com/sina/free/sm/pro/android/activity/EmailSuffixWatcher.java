package com.sina.free.sm.pro.android.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

class EmailSuffixWatcher implements TextWatcher {
	final AddEmailAccountOnStartUp activity;
	final String[] suffixes;
	private ArrayAdapter adapter;
	EmailSuffixWatcher(AddEmailAccountOnStartUp activity,String[] suffixes) {
		this.activity = activity;
		this.suffixes = suffixes;
		// An empty adapter, reused to clear the spinner once the input holds an @.
		adapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{});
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
		// Until an @ is typed, each suffix is appended to the input to build the spinner choices.
		if (!input.contains("@")) {
			for (int i = 0; i < suffixes.length; i++) {
				// candidates must be at least as long as suffixes; every keystroke overwrites its
				// entries.
				activity.candidates[i] = input+suffixes[i];
			}
			activity.suffixSpinner.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, activity.candidates));
		} else {
			activity.suffixSpinner.setAdapter(adapter);
		}
	}
}
