/*
 * Item-click listener for GuideRegister's provider list that starts the setup activity for a
 * result.
 */
package com.sina.free.sm.pro.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the quick setup for the tapped mail provider, whose drawable id goes in "mail_type".
 */
class ProviderItemClickListener implements AdapterView.OnItemClickListener {
	final GuideRegister guide;
	ProviderItemClickListener(GuideRegister guide) {
		this.guide = guide;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(guide, AddEmailAccountOnStartUp.class);
		// The position indexes guide.mailProviderIcons directly, so that array must be in the same
		// order as the rows of the list.
		intent.putExtra("mail_type", guide.mailProviderIcons[position].intValue());
		// The result returns to GuideRegister under its requestOther code.
		guide.startActivityForResult(intent, guide.requestOther);
	}
}
