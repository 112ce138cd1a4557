/*
 * Confirm callback for SearchActivity that blacklists one address; other callback events keep
 * ActionCallback's behaviour.
 */
package com.sina.free.sm.pro.android.activity;

import com.sina.free.sm.pro.support.ActionCallback;

class SearchBlacklistAction extends ActionCallback {
	
	final SearchActivity activity;
	final String address;
	
	SearchBlacklistAction(SearchActivity activity,String address) {
		this.activity=activity;
		this.address=address;
	}

	/**
	 * The address is fixed when the callback is built and passed on unchanged.
	 */
	@Override
	public void onConfirm() {
		activity.blacklistAddress(address);
	}

}
