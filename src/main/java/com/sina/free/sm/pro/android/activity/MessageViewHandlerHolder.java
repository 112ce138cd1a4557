/*
 * Supplies the Handler it was built with to callers that take a HandlerProvider, and keeps the
 * MessageView reference beside it.
 */
package com.sina.free.sm.pro.android.activity;

import android.os.Handler;

import com.sina.free.sm.pro.callback.HandlerProvider;

class MessageViewHandlerHolder implements HandlerProvider {
	final MessageView view;
	final Handler handler;
	MessageViewHandlerHolder(MessageView view, Handler handler) {
		this.view=view;
		this.handler=handler;
	}
	@Override
	public Handler getHandler() {
		return handler;
	}
}
