/*
 * Reacts on its looper to one message id, load_channel_failed, by asking ChannelSelect to show its
 * failure state; every other id is ignored.
 */
package com.sina.free.sm.pro.android.activity;

import android.os.Handler;
import android.os.Message;

import com.sina.free.sm.pro.R;

class ChannelSelectHandler extends Handler {
	final ChannelSelect activity;
	ChannelSelectHandler(ChannelSelect activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		case R.string.load_channel_failed:
			activity.showLoadFailed();
			break;
		}
	}
}
