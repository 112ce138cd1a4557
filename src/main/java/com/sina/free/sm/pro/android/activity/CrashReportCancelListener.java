package com.sina.free.sm.pro.android.activity;

import android.view.View;

class CrashReportCancelListener implements View.OnClickListener {
	final CrashReportDialog activity;
	CrashReportCancelListener(CrashReportDialog activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Cancel only finishes the activity; the stored report waits for the next start.
		activity.finish();
	}
}
