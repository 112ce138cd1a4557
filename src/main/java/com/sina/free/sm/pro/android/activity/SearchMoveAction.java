/*
 * ActionCallback that moves SearchActivity's selected messages when a dialog entry is chosen; no
 * choice value is passed here.
 */
package com.sina.free.sm.pro.android.activity;

import com.sina.free.sm.pro.support.ActionCallback;

class SearchMoveAction extends ActionCallback {
	
	final SearchActivity activity;
	
	SearchMoveAction(SearchActivity activity) {
		this.activity=activity;
	}

	/**
	 * Acts on selection, not confirmation: choosing an entry moves the selected messages.
	 */
	@Override
	public void onSelect() {
		activity.moveSelected();
	}

}
