package com.sina.free.sm.pro.support;

import android.content.DialogInterface;

/**
 * Handles the positive button; cancels the dialog when no callback is set.
 */
final class PositiveClickListener implements DialogInterface.OnClickListener
{
	/**
	 * currentMessage is read at click time, so the callback comes from the latest created dialog.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (DialogFactory.currentMessage.callback != null)
			DialogFactory.currentMessage.callback.onPositiveClick();
		else dialog.cancel();
	}
};
