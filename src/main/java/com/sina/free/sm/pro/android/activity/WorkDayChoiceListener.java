/*
 * Copies each checkbox change in WorkDay's multi-choice dialog into checkedDays at the clicked
 * index.
 */
package com.sina.free.sm.pro.android.activity;

import android.content.DialogInterface;

class WorkDayChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final WorkDay workDay;
	WorkDayChoiceListener(WorkDay workDay) {
		this.workDay = workDay;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		workDay.checkedDays[which] = isChecked;
	}
}
