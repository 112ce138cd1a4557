/*
 * On confirmation, opens the upgrade URL from the message list's upgradeInfo through an
 * ACTION_VIEW intent, letting Android choose the handler. A null upgradeInfo makes confirming a
 * no-op.
 */
package com.sina.free.sm.pro.android.activity;

import android.content.Intent;
import android.net.Uri;

import com.sina.free.sm.pro.support.ActionCallback;

class OpenLinkCallback extends ActionCallback {

	final SinaMessageList activity;

	OpenLinkCallback(SinaMessageList activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		if (activity.upgradeInfo != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(activity.upgradeInfo.getUpgradeUrl()));
			activity.startActivity(intent);
		}
	}
}
