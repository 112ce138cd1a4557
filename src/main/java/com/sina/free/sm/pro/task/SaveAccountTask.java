/*
 * Saves an account through AccountManager.createAccount with false as the second argument, where
 * AddAccountTask passes true, and reports event 1200, the same code AddAccountTask uses. A
 * duplicate (ServerException) shows a short toast on the UI thread. Protocol code 421 opens the
 * account edit settings screen with a plain startActivity, and other protocol errors go to
 * BaseTask's error dialog.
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

public class SaveAccountTask extends BaseTask {

    public SaveAccountTask(MailEventListener eventListener, Context context) {
        super(eventListener, context, R.string.addEmailAccountProgress);
        this.callerContext = context;
    }
    
    /**
     * Must be an Activity for the ServerException path, which casts it.
     */
    Context callerContext ;

    @Override
    protected int getEventCode() {
        return 1200;
    }

    protected void saveAccount(Contact... params) throws ProtocolException {
        try {
            AccountManager.createAccount(params[0], false);
            result = null;
        } catch (ServerException e) {
            result = null;
            ((Activity)this.callerContext).runOnUiThread(new ShortAccountExistsToast(this));
            return;
        } catch (ProtocolException e) {
            if (e.code == 421){
                Intent intent = new Intent("act_free_sina_account_edit_setting");
                Contact account = params[0];
                intent.putExtra("Account", account);
                callerContext.startActivity(intent);
                // A non-null result marks the redirect; success and the duplicate case leave
                // result null.
                result = new Object();
            } else {
                throw e;
            }
        }

    }

    @Override
    protected void runInBackground(Object[] params) throws ProtocolException {
        saveAccount((Contact[]) params);
    }
}
