package com.sina.free.sm.pro.android.activity;

import android.view.View;

import com.sina.free.sm.pro.data.store.MailDataFacade;

class CrashReportOkListener implements View.OnClickListener {
	final CrashReportDialog activity;
	CrashReportOkListener(CrashReportDialog activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// OK mails the stored error reports off the main thread, then closes like cancel.
		new Thread() {
			@Override
			public void run() {
				MailDataFacade.syncMail();
			}
		}.start();
		activity.finish();
	}
}
