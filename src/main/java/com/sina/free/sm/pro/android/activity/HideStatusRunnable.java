/*
 * Hides the search activity's small progress spinner shown by ChangingStatusRunnable, and leaves
 * the title text as it was.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

class HideStatusRunnable implements Runnable {
    final SearchMarkTask task;

	HideStatusRunnable(SearchMarkTask task) {
			this.task=task;
		}

		@Override
		public void run() {
			task.activity.smallProgress.setVisibility(View.GONE);
			
		}
		
	}
