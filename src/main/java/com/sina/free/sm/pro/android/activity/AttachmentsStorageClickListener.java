package com.sina.free.sm.pro.android.activity;

import android.content.Intent;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

class AttachmentsStorageClickListener implements OnPreferenceClickListener {
	final GlobalSetting owner;
	AttachmentsStorageClickListener(GlobalSetting owner) {
		this.owner = owner;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Type 900 makes the browser pick a folder; request 900 stores the chosen "url".
		Intent intent = new Intent();
		intent.setClassName(owner, "com.sina.free.sm.pro.android.activity.BrowseFileOrDir");
		intent.putExtra("type", 900);
		owner.startActivityForResult(intent, 900);
		return true;
	}
}
