/*
 * Applies messages to ViewFolder on its looper: an updating message installs the adapter if one
 * exists, a shutdown message finishes the activity, and an error hides the loading view.
 */
package com.sina.free.sm.pro.android.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sina.free.sm.pro.R;

class ViewFolderHandler extends Handler {
	final ViewFolder folder;
	ViewFolderHandler(ViewFolder folder) {
		this.folder = folder;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case R.string.updateing:
			if (folder.adapter != null)
				folder.setListAdapter(folder.adapter);
			break;
		case R.string.handler_message_type_system_shut_down:
			folder.finish();
			break;
		case R.string.error:
			folder.loadingView.setVisibility(View.GONE);
			break;
		}
	}
}
