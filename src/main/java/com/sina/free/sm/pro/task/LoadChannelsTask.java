/*
 * Loads the folder list in the background with the login progress prompt, storing it straight into
 * the inherited result field. Every exception, checked or not, is caught, so runInBackground never
 * throws, and a failure reaches the screen only as a message to its handler.
 */
package com.sina.free.sm.pro.task;

import android.content.Context;
import android.os.Handler;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.MailEventListener;
import com.sina.free.sm.pro.data.store.FolderHelper;
import com.sina.free.sm.pro.support.HandlerRegistry;

/**
 * Fetches folders; a failure is swallowed and reported to the "ChannelSelect" handler.
 */
public class LoadChannelsTask extends BaseTask {

    public LoadChannelsTask(MailEventListener eventListener, Context context) {
        super(eventListener, context, R.string.loginProgress);
    }

    @Override
    protected int getEventCode() {
        return 2300;
    }

    @Override
    protected void runInBackground(Object[] params) {
        // The cast needs a runtime Void[]; the parameters are not read after that.
        loadChannels((Void[]) params);
    }

    protected void loadChannels(Void... params) {
        try {
            result = FolderHelper.fetchFolders();
        } catch (Exception e) {
            // onEvent still fires afterwards with a null result; the message's what field is the
            // string resource id.
            Handler handler = HandlerRegistry.getHandler("ChannelSelect");
            if (handler != null)
                handler.sendEmptyMessage(R.string.load_channel_failed);
        }

    }

}
