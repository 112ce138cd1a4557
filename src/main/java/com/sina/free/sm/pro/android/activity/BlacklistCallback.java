package com.sina.free.sm.pro.android.activity;

import com.sina.free.sm.pro.support.ActionCallback;

class BlacklistCallback extends ActionCallback {
	
	final SinaMessageList activity;
	final String address;
	
	BlacklistCallback(SinaMessageList activity,String address) {
		this.activity=activity;
		this.address=address;
	}

	/**
	 * The address captured at construction is passed on unchanged when confirmed.
	 */
	@Override
	public void onConfirm() {
		activity.blacklistAddress(address);
	}

}
