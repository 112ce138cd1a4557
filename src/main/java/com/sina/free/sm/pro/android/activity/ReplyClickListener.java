package com.sina.free.sm.pro.android.activity;

import android.view.View;

class ReplyClickListener implements View.OnClickListener {
	
	final SearchActivity activity;
	
	ReplyClickListener(SearchActivity activity) {
		this.activity=activity;
	}

	@Override
	public void onClick(View arg0) {
		// A click toggles selection of all messages; nothing is replied to.
		activity.toggleSelectAll();
	}

}
