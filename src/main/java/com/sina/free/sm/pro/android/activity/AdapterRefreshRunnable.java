/*
 * Wraps a notifyDataSetChanged call on the list activity's adapter as a Runnable, so it can be
 * posted to a Handler.
 */
package com.sina.free.sm.pro.android.activity;

class AdapterRefreshRunnable implements Runnable {
	
	final SinaMessageList activity;
	
	AdapterRefreshRunnable(SinaMessageList activity) {
		this.activity=activity;
	}

	@Override
	public void run() {
		activity.adapter.notifyDataSetChanged();
	}

}
