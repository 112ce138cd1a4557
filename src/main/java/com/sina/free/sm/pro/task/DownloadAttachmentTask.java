/*
 * Downloads one attachment on a worker thread and, on success, reports event 1800 with the
 * MailInfo as the result. On failure it swallows the exception and posts a notification that opens
 * the message view. It also sends the item through an AttachmentMessenger to whichever of the
 * message view and message list handlers are registered, and the listener still receives event
 * 1800, with a null result. A short toast replaces the progress dialog.
 */
package com.sina.free.sm.pro.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.MailEventListener;
import com.sina.free.sm.pro.callback.AttachmentMessenger;
import com.sina.free.sm.pro.callback.HandlerProvider;
import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.data.store.AttachmentManager;
import com.sina.free.sm.pro.data.store.NotificationHelper;
import com.sina.free.sm.pro.model.MailInfo;
import com.sina.free.sm.pro.support.HandlerRegistry;

public class DownloadAttachmentTask extends BaseTask {

    public DownloadAttachmentTask(MailEventListener eventListener, Context context) {
        super(eventListener, context, R.string.processing);
    }
    
    /**
     * Each call wraps the handler in a new DownloadCallbackHandler, so the messenger delivers to
     * that handler only.
     */
    private void notifyHandler(Handler handler,
                    MailInfo item) {
            HandlerProvider callback = new DownloadCallbackHandler(this, handler);

            AttachmentMessenger msger = new AttachmentMessenger(-1412567291, callback);
            msger.send(item);
        }

    @Override
    protected int getEventCode() {
        return 1800;
    }

    protected void downloadAttachment(MailInfo... params) {
        MailInfo info = params[0];
        try {
            AttachmentManager.downloadAttachment(info);
            setResult(info);

        } catch (Exception e) {
            result = null;

            Intent intent = new Intent("act_free_sina_message_view");
            intent.putExtra("id", info.email);

            String desc = AppUtils.getString(R.string.attach_down_failed);
            
            NotificationHelper.notifyWithIntent(R.drawable.ic_alert, desc, info.name + "  " + desc,
                    intent);
            
            Handler handler = HandlerRegistry.getHandler("MessageView");
            if(handler != null)
                notifyHandler(handler, info);
            
            handler = HandlerRegistry.getHandler("MessageList");
            if(handler != null)
                notifyHandler(handler, info);
        }
    }

    @Override
    protected void runInBackground(Object[] params) {
        downloadAttachment((MailInfo[]) params);
    }
    
    @Override
    protected void showProgressDialog() {
        if(context != null)
            Toast.makeText(context, AppUtils.getString(R.string.download_attach_start), Toast.LENGTH_SHORT).show();
    }

}
