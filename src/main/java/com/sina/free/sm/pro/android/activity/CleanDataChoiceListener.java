/*
 * Mirrors each tick or untick in CleanData's multi-choice dialog into the selections array at the
 * clicked item's index.
 */
package com.sina.free.sm.pro.android.activity;

import android.content.DialogInterface;

class CleanDataChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final CleanData cleanData;
	CleanDataChoiceListener(CleanData cleanData) {
		this.cleanData = cleanData;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		cleanData.selections[which] = isChecked;
	}
}
