/*
 * Runs each mail task as an AsyncTask whose result type is the error. onPreExecute checks
 * connectivity and shows a progress dialog, doInBackground calls the subclass's runInBackground
 * and turns any failure into a CodedException, and onPostExecute passes that value to
 * handleResult. Subclasses set result during runInBackground, and handleResult later reads it on
 * the UI thread when it notifies the listener. Calls follow the AsyncTask order, so each task
 * instance runs once.
 */
package com.sina.free.sm.pro.task;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.MailEventListener;
import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.f.CodedException;
import com.sina.free.sm.pro.f.IoException;
import com.sina.free.sm.pro.f.NetworkException;
import com.sina.free.sm.pro.f.ParseException;
import com.sina.free.sm.pro.f.ProtocolException;
import com.sina.free.sm.pro.model.DialogParams;
import com.sina.free.sm.pro.support.AccountProvider;
import com.sina.free.sm.pro.support.DialogFactory;
import com.sina.free.sm.pro.support.Logger;

import java.io.IOException;

/**
 * Base for background jobs: shows an optional progress dialog, runs runInBackground off the UI
 * thread, maps failures to CodedException and then either shows an error dialog or notifies the
 * listener with getEventCode() as the event code.
 */
public abstract class BaseTask extends AsyncTask<Object, Void, CodedException> {

    private static final String tag = BaseTask.class.getName();

    /**
     * A value of -1 means no progress dialog; see showProgressDialog.
     */
    protected int titleResId;

    protected Context context;

    /**
     * Receives onEvent(getEventCode(), result). It may be null, and then no event is sent.
     */
    protected MailEventListener activity;

    protected Dialog progressDialog;

    protected AccountProvider paramsPool;

    /**
     * Written on the worker thread by subclasses and read in handleResult on the UI thread after
     * the task finishes. It stays null unless a subclass sets it.
     */
    protected Object result;

    public BaseTask(MailEventListener eventListener, Context context) {
        this(eventListener, context, -1);
    }

    public BaseTask(MailEventListener eventListener, Context context, int titleResId) {
        this.activity = eventListener;
        this.context = context;
        this.titleResId = titleResId;
        this.paramsPool = AccountProvider.getInstance();
    }

    protected abstract int getEventCode();

    /**
     * Fallback for throwables that are not CodedException: each one becomes an IoException, which
     * handleError shows as an unexpected error.
     */
    protected CodedException toErrorInfo(Throwable e) {
        return new IoException();
    }

    /**
     * Dialog dismissal, error handling and the listener call each sit in their own try block, so
     * one failing UI step does not stop the next. The listener is notified when there is no error,
     * or when handleError returns true or throws. The base handleError returns false, so with it
     * an error only shows a dialog.
     */
    protected final void handleResult(CodedException error) {
        try {
            dismissDialog();
        } catch (Throwable e) {
            // ignore exception
        }

        boolean ok;
        if (error != null) {
            try {
                ok = handleError(error);
            } catch (Throwable e) {
                ok = true;
            }
        } else {
            ok = true;
        }

        if (ok && activity != null) {
            try {
                activity.onEvent(getEventCode(), result);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Does nothing without a context, and errors from building or showing the dialog are dropped.
     * message may be a string resource id or text.
     */
    protected void showErrorDialog(Integer titleResId, Object message) {
        if (context != null) {
            DialogParams params = paramsPool.obtain();
            params.iconId = R.drawable.ic_alert;
            params.titleId = titleResId;
            params.message = message;
            params.cancelable = true;
            params.buttonIds = new int[] { R.string.confirm };
            try {
                DialogFactory.create(11200, context, params).show();
            } catch (Throwable e) {
            }
        }
    }

    protected void setResult(Object result) {
        this.result = result;
    }
    
    protected abstract void runInBackground(Object... params) throws NetworkException, ProtocolException, ParseException, IOException;
    
    @Override
    protected final CodedException doInBackground(Object... params) {
        try {
            runInBackground(params);
            return null;
        } catch (CodedException e) {
            return e;
        } catch (Throwable e) {
            Logger.error(tag, "error", e);
            return toErrorInfo(e);
        }
    }

    protected void showProgressDialog() {
        // Only tasks built with a title resource and a context get a dialog, and the title
        // resource is used as the dialog's message.
        if (titleResId != -1 && context != null) {
            DialogParams params = paramsPool.obtain();
            params.message = titleResId;
            progressDialog = DialogFactory.create(11100, context, params);
            progressDialog.show();
        }
    }

    /**
     * Picks the title and message by error type, and among network errors codes 504 and 9999
     * choose their own messages. Any other error shows its own message text when that is
     * non-empty. Otherwise it shows the unexpected-error text, except that code 404 chooses the
     * error_sina_name_pwd message.
     */
    protected boolean handleError(CodedException error) {
        if (error instanceof ParseException) {
            showErrorDialog(R.string.error_title, R.string.not_enough_storage_space);
        } else if (error instanceof NetworkException) {
            if (error.code == 504)
                showErrorDialog(R.string.error, R.string.time_out);
            else if(error.code == 9999)
                showErrorDialog(R.string.error, R.string.error_unexpected_info);
            else 
                showErrorDialog(R.string.net_error, R.string.net_error_info);
        } else if (error instanceof IoException) {
            showErrorDialog(R.string.error_unexpected_title,
                    R.string.error_unexpected_info);
        } else {
            if (error.message != null && error.message.length() != 0)
                showErrorDialog(-1, error.message);
            else {
                int msg = R.string.error_unexpected_info;
                if(error.code == 404)
                    msg = R.string.error_sina_name_pwd;
                showErrorDialog(-1,msg);
            }
        }

        // Returning false keeps handleResult from notifying the listener after an error dialog.
        return false;
    }

    protected void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Subclasses that work only on local data override this to return false, which skips the
     * connectivity check.
     */
    protected boolean needsNetwork() {
        return true;
    }

    protected void showNetworkError() {
        showErrorDialog(R.string.net_error_title,
                R.string.net_error_info_unavailable);
    }

    @Override
    protected final void onPreExecute() {
        // A cancelled AsyncTask delivers to onCancelled instead of onPostExecute. Without a
        // connection, handleResult therefore never runs and the listener gets no event; only
        // showNetworkError tells the user.
        if (needsNetwork() && !AppUtils.isNetworkConnected()) {
            cancel(true);
            showNetworkError();
        } else {
            try {
                showProgressDialog();
            } catch (Throwable e) {
                // nop
            }
        }
    }

    @Override
    protected void onPostExecute(CodedException result) {
        handleResult(result);
    }
}
