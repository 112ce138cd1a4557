/*
 * Adds a mail account on a worker thread and reports event 1200 to the listener. A duplicate
 * account (ServerException) shows a long toast on the UI thread. Protocol code 421 opens the
 * account edit settings screen for a result, and other protocol errors propagate to BaseTask's
 * error handling.
 */
package com.sina.free.sm.pro.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.MailEventListener;
import com.sina.free.sm.pro.data.store.AccountManager;
import com.sina.free.sm.pro.f.ProtocolException;
import com.sina.free.sm.pro.f.ServerException;
import com.sina.free.sm.pro.model.Contact;

public class AddAccountTask extends BaseTask {

    public AddAccountTask(MailEventListener eventListener, Context context) {
        super(eventListener, context, R.string.addEmailAccountProgress);
        this.callerContext = context;
    }
    
    /**
     * Must be an Activity, because both failure paths cast it.
     */
    Context callerContext ;

    @Override
    protected int getEventCode() {
        return 1200;
    }

    protected void addAccount(Contact... params) throws ProtocolException {
        try {
            Contact account = params[0];
            AccountManager.createAccount(account, true);
            result = null;
        } catch (ServerException e) {
            result = null;
            ((Activity)this.callerContext).runOnUiThread(new LongAccountExistsToast(this));
            return;
        } catch (ProtocolException e) {
            if (e.code == 421 ) {
                Activity activity  = (Activity)callerContext;
                Intent intent = new Intent("act_free_sina_account_edit_setting");
                Contact account = params[0];
                intent.putExtra("Account", account);
                activity.startActivityForResult(intent, getEventCode());
                // A non-null result lets the listener tell this redirect apart from a plain
                // success, where result is null.
                result = new Object();
            } else {
                throw e;
            }
        }

    }

    @Override
    protected void runInBackground(Object[] params) throws ProtocolException {
        addAccount((Contact[]) params);
    }
}
