package com.sina.free.sm.pro.android.activity;

import android.view.View;

class CrashReportOkListener implements View.OnClickListener {
	final CrashReportDialog activity;
	CrashReportOkListener(CrashReportDialog activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// OK only finishes the activity, exactly as cancel does.
		activity.finish();
	}
}
