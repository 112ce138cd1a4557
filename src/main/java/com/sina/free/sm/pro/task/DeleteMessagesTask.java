/*
 * Deletes mail items from local storage on a worker thread and reports event 3000 with a null
 * result. Connectivity is not checked, because needsNetwork returns false.
 */
package com.sina.free.sm.pro.task;

import android.content.Context;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.MailEventListener;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.model.MailItem;

import java.util.ArrayList;
import java.util.List;

public class DeleteMessagesTask extends BaseTask {

    public DeleteMessagesTask(MailEventListener eventListener, Context context) {
        super(eventListener, context, R.string.deleteing);
    }

    @Override
    protected int getEventCode() {
        return 3000;
    }

    @Override
    protected void runInBackground(Object[] params) {
        deleteMessages((List[]) params);
    }

    @SuppressWarnings("unchecked")
    protected void deleteMessages(List... params) {
        List<MailItem> items = params[0];
        int size = items.size();
        List<String> mids = new ArrayList<String>();
        for (int i = 0 ; i < size ; i++) {
            MailItem item = items.get(i);
            if(item.starred){
                mids.add(item.mailId);
            }
        }
        MailDataFacade.removeAll(mids);
    }

    @Override
    protected boolean needsNetwork() {
        return false;
    }
}
