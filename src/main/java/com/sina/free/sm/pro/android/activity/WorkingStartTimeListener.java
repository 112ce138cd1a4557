/*
 * Handles a newly picked working start time, the mirror of the end time listener: a time equal to
 * the saved end time is refused with a toast, otherwise it is displayed, saved and alarm 5100 is
 * scheduled.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.TimePickerDialog;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.reminder.AppHolder;

class WorkingStartTimeListener implements TimePickerDialog.OnTimeSetListener {
	final WorkingStartTime owner;
	WorkingStartTimeListener(WorkingStartTime owner) {
		this.owner = owner;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		int endTime = WorkingEndTime.loadMinutes(WorkingEndTime.endTimeKey);
		// Minutes since midnight, so 9:05 becomes 9*60+5 = 545, ready to compare with the loaded
		// end time.
		int newStartTime = (hourOfDay * 60 + minute);
		if(endTime == newStartTime){
			Toast.makeText(owner.getContext(),
					R.string.pref_working_time_alert,
					Toast.LENGTH_SHORT).show();
			// On a match the picked time is neither shown, saved nor scheduled.
			return;
		}
		owner.timeText.setText(owner.formatter.format(hourOfDay)+":"+owner.formatter.format(minute));
		// The time is saved before alarm 5100 is scheduled for the hour and minute.
		owner.saveTime(hourOfDay,minute);
		AppHolder.getInstance().schedule(5100,hourOfDay,minute);
	}
}
