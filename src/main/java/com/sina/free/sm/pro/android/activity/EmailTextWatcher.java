package com.sina.free.sm.pro.android.activity;

import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.support.FilterUtil;

import java.util.TreeSet;

/**
 * Address suggestions for a new account in AddEmailAccount: the typed name with each mail domain
 * that FilterUtil knows, in alphabetical order.
 */
class EmailTextWatcher extends EmailSuffixWatcher {
	EmailTextWatcher(AddEmailAccount activity) {
		this(activity, domainSuffixes());
	}

	private EmailTextWatcher(AddEmailAccount activity, String[] suffixes) {
		super(activity, (AutoCompleteTextView) activity.findViewById(R.id.account_setup_address), new String[suffixes.length],
				new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, new String[] {}), suffixes);
	}

	private static String[] domainSuffixes() {
		TreeSet<String> suffixes = new TreeSet<String>();
		for (String domain : FilterUtil.logoResIds.keySet()) {
			suffixes.add("@" + domain);
		}
		return suffixes.toArray(new String[suffixes.size()]);
	}
}
