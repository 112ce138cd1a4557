/*
 * Restores a list of items through the data facade in the background, logging the list's size
 * first; the caller picks the progress prompt for each use, and the task reports under its own
 * event code.
 */
package com.sina.free.sm.pro.task;

import android.content.Context;

import com.sina.free.sm.pro.android.activity.MailEventListener;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.support.Logger;

import java.util.List;

/**
 * Passes the given list to MailDataFacade.restoreItems; the prompt id sets the progress dialog
 * title, and -1 hides it.
 */
public class RestoreMessagesTask extends BaseTask {

    public RestoreMessagesTask(MailEventListener eventListener, Context context, int prompt) {
        super(eventListener, context, prompt);
    }

    @Override
    protected int getEventCode() {
        return 3300;
    }

    @Override
    protected void runInBackground(Object[] params) {
        // Only the first list in the array is used, and the raw List cast leaves its element type
        // unchecked.
        restoreMessages((List[]) params);
    }

    @SuppressWarnings("unchecked")
    protected void restoreMessages(List... params) {
        // A null list throws here; doInBackground converts that into an unexpected-error dialog.
        Logger.info("AsyncTask", "" + params[0].size());
        MailDataFacade.restoreItems(params[0]);
    }
}
