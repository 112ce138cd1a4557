/*
 * Posted whenever a marking run ends, to hide the small spinner that MarkStartRunnable showed.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

class MarkFinishRunnable implements Runnable {
	
	final MarkMessagesTask task;
	
	MarkFinishRunnable(MarkMessagesTask task) {
		this.task=task;
	}

	@Override
	public void run() {
		task.activity.progressSmall.setVisibility(View.GONE);
	}

}
