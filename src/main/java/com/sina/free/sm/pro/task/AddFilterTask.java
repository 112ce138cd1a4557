/*
 * Runs MailDataFacade.addFilter for one filter as a BaseTask. Only params[0] is read, so an empty
 * argument array throws ArrayIndexOutOfBoundsException.
 */
package com.sina.free.sm.pro.task;

import android.content.Context;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.MailEventListener;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.f.ProtocolException;
import com.sina.free.sm.pro.model.MailDraft;

/**
 * Hands the first MailDraft argument to MailDataFacade.addFilter; only one draft is handled per
 * run.
 */
public class AddFilterTask extends BaseTask {

    public AddFilterTask(MailEventListener eventListener, Context context) {
        super(eventListener, context, R.string.adding);
    }

    @Override
    protected int getEventCode() {
        return 2500;
    }

    protected void addFilter(MailDraft... params) throws ProtocolException {
        MailDataFacade.addFilter(params[0]);
    }

    @Override
    protected void runInBackground(Object[] params) throws ProtocolException {
        // The array must really be a MailDraft[]; an Object[] that only holds drafts throws
        // ClassCastException here.
        addFilter((MailDraft[]) params);
    }
}
