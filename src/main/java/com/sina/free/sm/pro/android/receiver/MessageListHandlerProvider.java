/*
 * Supplies MailMessenger with whatever Handler is currently registered under "MessageList" in
 * HandlerRegistry, looked up again on each call.
 */
package com.sina.free.sm.pro.android.receiver;

import android.os.Handler;

import com.sina.free.sm.pro.callback.HandlerProvider;
import com.sina.free.sm.pro.support.HandlerRegistry;

class MessageListHandlerProvider implements HandlerProvider {
	final ItemsUpdateThread owner;

	MessageListHandlerProvider(ItemsUpdateThread owner) {
		this.owner = owner;
	}

	@Override
	public Handler getHandler() {
		return HandlerRegistry.getHandler("MessageList");
	}
}
