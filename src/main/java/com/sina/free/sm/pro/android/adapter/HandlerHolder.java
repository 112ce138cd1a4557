/*
 * Wraps a Handler together with its MessageListAdapter so the handler can be passed on as a
 * HandlerProvider; getHandler returns it unchanged.
 */
package com.sina.free.sm.pro.android.adapter;

import android.os.Handler;

class HandlerHolder implements
		com.sina.free.sm.pro.callback.HandlerProvider {
	final MessageListAdapter owner;

	final Handler handler;

	HandlerHolder(MessageListAdapter owner, Handler handler) {
		this.owner = owner;
		this.handler = handler;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}
}
