/*
 * Registers an anonymous session on a worker thread behind a progress dialog. Whatever
 * SessionManager.registerAnonymous returns goes to the listener as the result of event 1000.
 */
package com.sina.free.sm.pro.task;

import android.content.Context;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.MailEventListener;
import com.sina.free.sm.pro.data.store.SessionManager;

public class AnonymousRegisterTask extends BaseTask {

    public AnonymousRegisterTask(MailEventListener eventListener, Context context) {
        super(eventListener, context, R.string.anonymousRegisterProgress);
        
    }

    @Override
    protected int getEventCode() {
        return 1000;
    }

    @Override
    protected void runInBackground(Object[] params) {
        registerAnonymous((Void[]) params);
    }

    /**
     * The Void parameters are ignored.
     */
    protected void registerAnonymous(Void... params) {
        setResult(SessionManager.registerAnonymous());
    }
}
