package com.sina.free.sm.pro.support;

import android.content.DialogInterface;

/**
 * Stores the chosen entry and keeps it as the checked item for the next dialog.
 */
final class RadioClickListener implements DialogInterface.OnClickListener
{
	/**
	 * Saving which as selectedItem makes the next radio dialog open with it checked.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		DialogFactory.selectedChoice = which;
		DialogFactory.selectedItem = which;
	}
};
