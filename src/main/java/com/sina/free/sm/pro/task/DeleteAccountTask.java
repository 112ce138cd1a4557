/*
 * Removes the account passed as the first parameter through AccountManager on a worker thread,
 * behind a progress dialog. It reports event 1700 with a null result, and a ProtocolException goes
 * to BaseTask's error dialog.
 */
package com.sina.free.sm.pro.task;

import android.content.Context;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.MailEventListener;
import com.sina.free.sm.pro.data.store.AccountManager;
import com.sina.free.sm.pro.f.ProtocolException;
import com.sina.free.sm.pro.model.Contact;

public class DeleteAccountTask extends BaseTask {

    public DeleteAccountTask(MailEventListener eventListener, Context context) {
        super(eventListener, context, R.string.delete);
    }

    @Override
    protected int getEventCode() {
        return 1700;
    }

    /**
     * Only params[0] is used; any further accounts are ignored.
     */
    protected void deleteAccount(Contact... params) throws ProtocolException {
        AccountManager.removeAccount(params[0]);
    }

    @Override
    protected void runInBackground(Object[] params) throws ProtocolException {
        deleteAccount((Contact[]) params);
    }
}
