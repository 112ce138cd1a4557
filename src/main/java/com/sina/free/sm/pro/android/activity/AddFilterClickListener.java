/*
 * Forwards each click on its view to the owning AddFilter's onAddClicked method, unchanged.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

class AddFilterClickListener implements View.OnClickListener {
	final AddFilter activity;
	AddFilterClickListener(AddFilter activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onAddClicked();
	}
}
