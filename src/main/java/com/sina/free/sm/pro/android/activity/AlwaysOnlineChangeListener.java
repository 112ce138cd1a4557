package com.sina.free.sm.pro.android.activity;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

class AlwaysOnlineChangeListener implements OnPreferenceChangeListener {
	final GlobalSetting owner;
	AlwaysOnlineChangeListener(GlobalSetting owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The work-time mode is acted on when the screen closes (ConfigChangeReceiver); the
		// change is always stored.
		return true;
	}
}
