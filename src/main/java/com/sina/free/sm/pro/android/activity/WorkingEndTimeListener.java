/*
 * Handles a newly picked working end time: a time equal to the saved start time is refused with a
 * toast, otherwise it is displayed, the summary is updated and alarm 5200 is scheduled.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.TimePickerDialog;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.reminder.AppHolder;

class WorkingEndTimeListener implements TimePickerDialog.OnTimeSetListener {
	final WorkingEndTime owner;
	WorkingEndTimeListener(WorkingEndTime owner) {
		this.owner = owner;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Converted to minutes since midnight for the comparison, so 18:30 becomes 18*60+30 =
		// 1110.
		int newEndTime = (hourOfDay * 60 + minute);
		int curStartTime = WorkingStartTime.loadMinutes(WorkingStartTime.startTimeKey);
		if(newEndTime == curStartTime){
			Toast.makeText(owner.getContext(),
					R.string.pref_working_time_alert,
					Toast.LENGTH_SHORT).show();
			// On a match nothing is displayed, updated or scheduled.
			return;
		}
		owner.timeText.setText(owner.formatter.format(hourOfDay)+":"+owner.formatter.format(minute));
		owner.updateSummary();
		AppHolder.getInstance().schedule(5200,hourOfDay,minute);
	}
}
