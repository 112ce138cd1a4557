/*
 * Subclass that reuses WorkingStartTime's display and storage and only swaps in its own time-set
 * listener.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;

/**
 * The work-time end in global_setting, shown and stored as WorkingStartTime does.
 */
public class WorkingEndTime extends WorkingStartTime {
	static final String endTimeKey = "global_working_time_end_time";

	public WorkingEndTime(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	TimePickerDialog.OnTimeSetListener createListener() {
		return new WorkingEndTimeListener(this);
	}

	/**
	 * Stores the time that the listener has just put in timeText (HH:MM).
	 */
	final void updateSummary() {
		// For "18:05" the split gives 18 and 5, stored as 18*60+5 = 1085. Text without a colon or
		// with non-digits throws.
		String[] time = timeText.getText().toString().split(":");
		saveTime(Integer.parseInt(time[0]), Integer.parseInt(time[1]));
	}
}
