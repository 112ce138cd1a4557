/*
 * Preference that shows a stored time of day in its widget and lets a tap pick a new one. The
 * display and the picker's starting time both read the value through PreferenceStore, not through
 * this preference's own persisted int, while saveTime writes through persistInt. The listener from
 * createListener is what calls back when a time is chosen, and subclasses override it.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.data.PreferenceStore;
import com.sina.free.sm.pro.model.SyncSettings;

import java.text.DecimalFormat;

/**
 * The work-time start in global_setting. A tap opens a 24-hour time picker; the time shows as
 * HH:MM in the widget's timeText and is stored as whole minutes after midnight, an int under the
 * key that PreferenceStore reads.
 */
public class WorkingStartTime extends Preference {
	static final String startTimeKey = "global_working_time_start_time";

	/**
	 * Pads to two digits, so 9 shows as 09.
	 */
	final DecimalFormat formatter = new DecimalFormat("00");

	TextView timeText;

	public WorkingStartTime(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.working_time);
	}

	/**
	 * The stored start (startTimeKey) or end minutes, with PreferenceStore's defaults.
	 */
	static int loadMinutes(String key) {
		SyncSettings settings = PreferenceStore.loadGlobalConfig();
		// Any key other than startTimeKey, including the end key, yields workEnd.
		return startTimeKey.equals(key) ? settings.workStart : settings.workEnd;
	}

	final void saveTime(int hour, int minute) {
		// For 9:30 this stores 9*60+30 = 570.
		persistInt(hour * 60 + minute);
	}

	TimePickerDialog.OnTimeSetListener createListener() {
		return new WorkingStartTimeListener(this);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		timeText = (TextView) view.findViewById(R.id.timeText);
		int minutes = loadMinutes(getKey());
		// 570 minutes shows as 09:30, since 570/60 = 9 and 570%60 = 30.
		timeText.setText(formatter.format(minutes / 60) + ":" + formatter.format(minutes % 60));
	}

	@Override
	protected void onClick() {
		int minutes = loadMinutes(getKey());
		new TimePickerDialog(getContext(), createListener(), minutes / 60, minutes % 60, true).show();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// On restore nothing is written, and the stored value is kept as it is.
		if (!restoreValue) {
			persistInt((Integer) defaultValue);
		}
	}
}
