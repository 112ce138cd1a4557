/*
 * A background task for deleting a mail filter: the base class gets the listener, the context and
 * a deleting prompt, and getEventCode tags the outcome with this task's own code.
 */
package com.sina.free.sm.pro.task;

import android.content.Context;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.MailEventListener;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.f.ProtocolException;
import com.sina.free.sm.pro.model.MailDraft;

/**
 * Passes the first MailDraft argument to MailDataFacade.deleteFilter.
 */
public class DeleteFilterTask extends BaseTask {

    public DeleteFilterTask(MailEventListener eventListener, Context context) {
        super(eventListener, context, R.string.deleteing);
    }

    @Override
    protected int getEventCode() {
        return 2600;
    }

    protected void deleteFilter(MailDraft... params) throws ProtocolException {
        MailDataFacade.deleteFilter(params[0]);
    }

    @Override
    protected void runInBackground(Object[] params) throws ProtocolException {
        // The cast needs a runtime MailDraft[]; a plain Object[] throws ClassCastException before
        // deleteFilter runs, and an empty array fails at params[0].
        deleteFilter((MailDraft[]) params);
    }
}
