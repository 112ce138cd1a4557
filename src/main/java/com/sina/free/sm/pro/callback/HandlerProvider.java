/*
 * Supplies the target handler afresh on every send, so a messenger follows a handler that changes.
 */
package com.sina.free.sm.pro.callback;

import android.os.Handler;

/**
 * Names the handler a messenger sends to, looked up when the message is sent; null when none.
 */
public interface HandlerProvider {
	Handler getHandler();
}
