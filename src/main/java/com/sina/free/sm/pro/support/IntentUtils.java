/*
 * Checks whether an activity with the default category accepts the intent, the same match
 * startActivity uses, so callers can avoid ActivityNotFoundException.
 */
package com.sina.free.sm.pro.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class IntentUtils {

	/**
	 * Whether an installed activity takes the intent.
	 */
	public static boolean canHandle(Context context, Intent intent) {
		return !context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}
}
