/*
 * Click listener for SearchActivity's select-all control; it keeps no state, so what repeated
 * clicks do is up to toggleSelectAll.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

class SearchSelectAllClickListener implements View.OnClickListener {
	
	final SearchActivity activity;
	
	SearchSelectAllClickListener(SearchActivity activity) {
		this.activity=activity;
	}

	@Override
	public void onClick(View v) {
		// A click toggles selection of all messages; nothing is replied to.
		activity.toggleSelectAll();
	}

}
