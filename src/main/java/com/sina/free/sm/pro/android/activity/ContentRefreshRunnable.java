/*
 * Wraps the list activity's refreshList call as a Runnable, so it can be posted to a Handler.
 */
package com.sina.free.sm.pro.android.activity;

class ContentRefreshRunnable implements Runnable {
	
	final SinaMessageList activity;
	
	
	ContentRefreshRunnable(SinaMessageList activity) {
		this.activity=activity;
	}

	@Override
	public void run() {
		activity.refreshList();
	}

}
