/*
 * Resolves a LoadMessageListTask action to a registered handler on each getHandler call. Actions 0
 * and 2 use MessageList and action 1 uses ViewFolders. Any other value, or a name with nothing
 * registered, gives null.
 */
package com.sina.free.sm.pro.task;

import android.os.Handler;

import com.sina.free.sm.pro.callback.HandlerProvider;
import com.sina.free.sm.pro.support.HandlerRegistry;

class TargetHandlerProvider implements HandlerProvider {

    final LoadMessageListTask task;

    final int target;

    TargetHandlerProvider(LoadMessageListTask loadMessagesTask, int target) {
        this.task = loadMessagesTask;
        this.target = target;
    }

    @Override
    public Handler getHandler() {
        Handler handler = null;
        switch (this.target) {
        case 0:
        case 2:
            handler = HandlerRegistry.getHandler("MessageList");
            break;
        case 1:
            handler = HandlerRegistry.getHandler("ViewFolders");
            break;
        }
    
        return handler;
    }
}
