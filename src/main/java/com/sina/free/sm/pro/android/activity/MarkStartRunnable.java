/*
 * Posted from MarkMessagesTask.onPreExecute; it shows the status-changing text in the title and
 * reveals the small spinner.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

import com.sina.free.sm.pro.R;

class MarkStartRunnable implements Runnable {
	
	final MarkMessagesTask task;
	
	MarkStartRunnable(MarkMessagesTask task) {
		this.task=task;
	}

	@Override
	public void run() {
		task.activity.titleText.setText(R.string.email_status_chaning);
		task.activity.progressSmall.setVisibility(View.VISIBLE);
	}

}
