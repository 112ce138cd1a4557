/*
 * Gives a messenger the handler currently registered as MessageList, which is looked up on every
 * call and may be null. The owning AccountCheckTask is kept but not consulted.
 */
package com.sina.free.sm.pro.task;

import android.os.Handler;

import com.sina.free.sm.pro.callback.HandlerProvider;
import com.sina.free.sm.pro.support.HandlerRegistry;

class MessageListHandlerProvider implements HandlerProvider {

    final AccountCheckTask task;

    MessageListHandlerProvider(AccountCheckTask owner) {
        this.task = owner;
    }

    @Override
    public Handler getHandler() {
        return HandlerRegistry.getHandler("MessageList");
    }

}
