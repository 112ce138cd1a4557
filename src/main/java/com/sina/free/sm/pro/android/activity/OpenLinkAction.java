/*
 * On confirmation, opens the upgrade URL from the search activity's versionInfo in an ACTION_VIEW
 * intent. When versionInfo is null, confirming does nothing.
 */
package com.sina.free.sm.pro.android.activity;

import android.content.Intent;
import android.net.Uri;

import com.sina.free.sm.pro.support.ActionCallback;

class OpenLinkAction extends ActionCallback {
	
	final SearchActivity activity;
	
	
	OpenLinkAction(SearchActivity activity) {
		this.activity=activity;
	}

	@Override
	public void onConfirm() {
		if (activity.versionInfo != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(activity.versionInfo.getUpgradeUrl()));
			activity.startActivity(intent);
		}
	}

}
