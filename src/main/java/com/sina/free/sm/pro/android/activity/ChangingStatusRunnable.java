/*
 * Runnable for SearchMarkTask that sets the search activity's title to the status-changing text
 * and shows its small spinner, which HideStatusRunnable later hides.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

import com.sina.free.sm.pro.R;

class ChangingStatusRunnable implements Runnable {
    final SearchMarkTask task;

	ChangingStatusRunnable(SearchMarkTask task) {
			this.task=task;
		}

		@Override
		public void run() {
			task.activity.titleText.setText(R.string.email_status_chaning);
			task.activity.smallProgress.setVisibility(View.VISIBLE);
			
		}
		
	}
