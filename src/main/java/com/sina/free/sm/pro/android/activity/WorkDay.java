/*
 * Preference whose dialog edits a seven-entry boolean array. On a positive close, the array is
 * folded into an int mask, which is stored and shown as the summary. The array is rebuilt from the
 * stored mask each time the dialog is prepared, so a cancelled edit does not carry over.
 */
package com.sina.free.sm.pro.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.sina.free.sm.pro.R;

/**
 * The work days in global_setting: a multiple-choice dialog over week_day_display. The checked
 * days are stored as an int mask under the key that PreferenceStore reads (bit i = day i, Sunday
 * = 0, as Calendar.DAY_OF_WEEK - 1; 127 = every day) and listed in the summary.
 */
public class WorkDay extends DialogPreference {
	/**
	 * One flag per day, with the index matching the bit position; it is shared with the choice
	 * listener, which is given this preference.
	 */
	boolean[] checkedDays = new boolean[7];

	public WorkDay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void showDays(int mask) {
		String[] days = getContext().getResources().getStringArray(R.array.week_day_display);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < days.length; i++) {
			// For example, mask 10 (bits 1 and 3) lists days[1] and days[3]; a mask of 0 leaves
			// the summary empty.
			if ((mask & (1 << i)) != 0) {
				text.append(days[i]).append(' ');
			}
		}
		setSummary(text.toString().trim());
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		int mask = getPersistedInt(127);
		for (int i = 0; i < checkedDays.length; i++) {
			checkedDays[i] = (mask & (1 << i)) != 0;
		}
		builder.setMultiChoiceItems(R.array.week_day_display, checkedDays, new WorkDayChoiceListener(this));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		int mask = 0;
		for (int i = 0; i < checkedDays.length; i++) {
			if (checkedDays[i]) {
				// Checked entries 0 and 6 give 1 | 64 = 65.
				mask |= 1 << i;
			}
		}
		// A change listener can veto the value; then nothing is stored and the summary stays as it
		// was.
		if (positiveResult && callChangeListener(mask)) {
			persistInt(mask);
			showDays(mask);
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 127);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// When not restoring, the default from onGetDefaultValue (127 unless the XML sets another)
		// is stored at once, so later reads find it.
		int mask = restoreValue ? getPersistedInt(127) : (Integer) defaultValue;
		if (!restoreValue) {
			persistInt(mask);
		}
		showDays(mask);
	}
}
