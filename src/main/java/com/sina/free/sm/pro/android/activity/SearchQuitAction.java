/*
 * Dialog callback for SearchActivity that exits the app on confirm and keeps nothing but the
 * activity reference.
 */
package com.sina.free.sm.pro.android.activity;

import com.sina.free.sm.pro.support.ActionCallback;

class SearchQuitAction extends ActionCallback {
	
	final SearchActivity activity;
	
	
	SearchQuitAction(SearchActivity activity) {
		this.activity=activity;
	}

	@Override
	public void onConfirm() {
		// Confirming this action exits the app; nothing is refreshed.
		activity.exitApp();
	}

}
