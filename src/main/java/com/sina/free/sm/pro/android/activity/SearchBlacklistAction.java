package com.sina.free.sm.pro.android.activity;

import com.sina.free.sm.pro.support.ActionCallback;

class SearchBlacklistAction extends ActionCallback {
	
	final SearchActivity activity;
	final String query;
	
	SearchBlacklistAction(SearchActivity activity,String query) {
		this.activity=activity;
		this.query=query;
	}

	/**
	 * The query is fixed when the callback is built and passed on unchanged.
	 */
	@Override
	public void onConfirm() {
		activity.sendDraftTo(query);
	}

}
