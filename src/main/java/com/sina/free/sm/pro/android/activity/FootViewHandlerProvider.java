package com.sina.free.sm.pro.android.activity;

import android.os.Handler;

import com.sina.free.sm.pro.callback.HandlerProvider;
import com.sina.free.sm.pro.support.HandlerRegistry;

/**
 * Points the footer's "load more" message at the list screen registered as "MessageList".
 */
class FootViewHandlerProvider implements HandlerProvider {

	final FootView view;

	FootViewHandlerProvider(FootView view) {
		this.view = view;
	}

	@Override
	public Handler getHandler() {
		return HandlerRegistry.getHandler("MessageList");
	}
}
