package com.sina.free.sm.pro.android.activity;

import com.sina.free.sm.pro.support.ActionCallback;

class BlacklistCallback extends ActionCallback {
	
	final SinaMessageList activity;
	final String query;
	
	BlacklistCallback(SinaMessageList activity,String query) {
		this.activity=activity;
		this.query=query;
	}

	/**
	 * The query captured at construction is passed on unchanged when confirmed.
	 */
	@Override
	public void onConfirm() {
		activity.sendRequest(query);
	}

}
