/*
 * Logs in on a worker thread with the Credentials in params[0] through SessionManager, behind a
 * login progress dialog, and reports event 1100 with a null result. A ProtocolException from the
 * login is shown in BaseTask's error dialog instead of being sent as an event.
 */
package com.sina.free.sm.pro.task;

import android.content.Context;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.MailEventListener;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.f.ProtocolException;
import com.sina.free.sm.pro.model.Credentials;

public class LoginAccountTask extends BaseTask {
    private static final String tag = LoginAccountTask.class.getName();

    public LoginAccountTask(MailEventListener eventListener, Context context) {
        super(eventListener, context, R.string.loginProgress);
    }

    @Override
    protected int getEventCode() {
        return 1100;
    }

    protected void loginAccount(Credentials... params) throws ProtocolException {
        SessionManager.login(params[0]);
    }

    @Override
    protected void runInBackground(Object[] params) throws ProtocolException {
        loginAccount((Credentials[]) params);
    }
}
