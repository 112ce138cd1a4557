/*
 * Shared static Context slot for this package, assigned by AppUtils.init and PreferenceStore.init.
 */
package com.sina.free.sm.pro.data;

import android.content.Context;

public abstract class AppContextHolder {
	protected static Context context;
}
