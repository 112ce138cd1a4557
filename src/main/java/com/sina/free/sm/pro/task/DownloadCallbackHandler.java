/*
 * Supplies the fixed Handler given at construction to an AttachmentMessenger, and keeps a
 * reference to the DownloadAttachmentTask that created it.
 */
package com.sina.free.sm.pro.task;

import android.os.Handler;

import com.sina.free.sm.pro.callback.HandlerProvider;

class DownloadCallbackHandler implements HandlerProvider {

    final DownloadAttachmentTask task;

    final Handler handler;

    DownloadCallbackHandler(DownloadAttachmentTask task,
            Handler handler) {
        this.task = task;
        this.handler = handler;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }
    
}
