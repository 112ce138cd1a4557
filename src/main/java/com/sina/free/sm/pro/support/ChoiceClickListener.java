package com.sina.free.sm.pro.support;

import android.content.DialogInterface;

/**
 * Stores the chosen entry of a single-choice list.
 */
final class ChoiceClickListener implements DialogInterface.OnClickListener 
{
	/**
	 * which is the clicked list position, later read from DialogFactory.selectedChoice.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		DialogFactory.selectedChoice = which;
	}
};
