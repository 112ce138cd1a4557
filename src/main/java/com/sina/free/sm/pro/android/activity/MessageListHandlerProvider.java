/*
 * Exposes the Handler passed in at construction through the HandlerProvider interface, so other
 * code can post work to it.
 */
package com.sina.free.sm.pro.android.activity;

import android.os.Handler;

class MessageListHandlerProvider implements com.sina.free.sm.pro.callback.HandlerProvider {
	
	final SinaMessageList activity;
	final Handler handler;
	
	MessageListHandlerProvider(SinaMessageList activity,Handler handler) {
		this.activity=activity;
		this.handler=handler;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

}
