/*
 * Resets the app to a signed-out, empty state on a worker thread and reports event 3200. It stops
 * the app, logs out, clears accounts, compacts and resets mail storage, resets the profile, clears
 * mail notifications and marks the session offline. It runs without a connectivity check, and
 * progressRes decides the dialog, with -1 showing none.
 */
package com.sina.free.sm.pro.task;

import android.content.Context;

import com.sina.free.sm.pro.android.activity.MailEventListener;
import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.data.store.AccountManager;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.data.store.NotificationHelper;
import com.sina.free.sm.pro.data.store.ProfileHelper;
import com.sina.free.sm.pro.data.store.SessionManager;

public class InitTask extends BaseTask {

    public InitTask(MailEventListener eventListener, Context context,
            int progressRes) {
        super(eventListener, context, progressRes);
    }

    @Override
    protected int getEventCode() {
        return 3200;
    }

    @Override
    protected void runInBackground(Object[] params) {
        init((Void[]) params);
    }

    /**
     * The steps run in sequence, and an exception stops the remaining steps and becomes BaseTask's
     * error dialog.
     */
    protected void init(Void... params) {
        AppUtils.stopApp();
        
        SessionManager.logout();
        
        AccountManager.clearAll();
        
        MailDataFacade.compact();
        
        MailDataFacade.resetCache();
        
        ProfileHelper.reset();
        
        NotificationHelper.clearMailNotifications();
        
        SessionManager.setOnline(false);
    }

    @Override
    protected boolean needsNetwork() {
        return false;
    }
}
