package com.sina.free.sm.pro.support;

import android.content.DialogInterface;

/**
 * Stores the clicked item and notifies the dialog's callback.
 */
final class ItemClickListener implements DialogInterface.OnClickListener
{
	/**
	 * currentMessage is read at click time, so this uses the latest created dialog's params.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		DialogFactory.selectedChoice = which;
		if (DialogFactory.currentMessage.callback != null)
			DialogFactory.currentMessage.callback.onItemClick();
	}
};
