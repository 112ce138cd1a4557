package com.sina.free.sm.pro.support;

import android.content.DialogInterface;

/**
 * Stores the chosen entry of a single-choice list.
 */
final class ChoiceClickListener implements DialogInterface.OnClickListener 
{
	/**
	 * witch is the clicked list position, later read from DialogFactory.selectedChoice.
	 */
	@Override
	public void onClick(DialogInterface dialog, int witch) {
		DialogFactory.selectedChoice = witch;
	}
};
