/*
 * Alert shown when LoadMailTask hits a ProtocolException, with the error title and the exception's
 * message, built when the view's handler runs it.
 */
package com.sina.free.sm.pro.android.activity;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.f.ProtocolException;

class MailErrorRunnable implements Runnable {
    final LoadMailTask task;
    final ProtocolException error;

	MailErrorRunnable(LoadMailTask task,ProtocolException error) {
			this.task=task;
			this.error=error;
		}

		@Override
		public void run() {
			task.messageView.showAlertDialog(R.string.error, error.message);
		}
		
		
	}
