/*
 * Shows a short network-error toast over MessageView when LoadMailTask's refresh fails with a
 * NetworkException, and the old mail stays displayed.
 */
package com.sina.free.sm.pro.android.activity;

import android.widget.Toast;

import com.sina.free.sm.pro.R;

class NetErrorToastRunnable implements Runnable {
    final LoadMailTask task;

	NetErrorToastRunnable(LoadMailTask task) {
			this.task=task;
		}

		@Override
		public void run() {
			Toast.makeText(task.messageView, 
					R.string.net_error_info, 
					Toast.LENGTH_SHORT).show();
		}
		
	}
