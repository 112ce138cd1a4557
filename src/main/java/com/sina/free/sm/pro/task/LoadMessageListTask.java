/*
 * Fetches mail items by id on a worker thread, pushes each one to the message list handler as it
 * arrives, and reports event 1600 with the list of fetched items. On a network or protocol failure
 * it first sends an error through a handler chosen by the type of the caller context, then
 * rethrows so BaseTask shows an error dialog. It is built without a title, so it shows no progress
 * dialog.
 */
package com.sina.free.sm.pro.task;

import android.content.Context;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.MailEventListener;
import com.sina.free.sm.pro.android.activity.SinaMessageList;
import com.sina.free.sm.pro.android.activity.ViewFolder;
import com.sina.free.sm.pro.callback.HandlerProvider;
import com.sina.free.sm.pro.callback.MailMessenger;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.f.NetworkException;
import com.sina.free.sm.pro.f.ParseException;
import com.sina.free.sm.pro.f.ProtocolException;
import com.sina.free.sm.pro.model.MailItem;

import java.util.ArrayList;
import java.util.List;

public class LoadMessageListTask extends BaseTask {
    
    private Context callerContext ;
    
    public LoadMessageListTask(MailEventListener eventListener, Context context) {
        super(eventListener, context);
        callerContext = context ;
    }

    /**
     * TargetHandlerProvider maps these actions to handlers: update and list error go to
     * MessageList, and folders error goes to ViewFolders.
     */
    private static final int ACTION_UPDATE = 0;
    private static final int ACTION_FOLDERS_ERROR = 1;
    private static final int ACTION_LIST_ERROR = 2;
    
    private HandlerProvider providerFor(int action) {
        return new TargetHandlerProvider(this, action);
    }

    /**
     * Builds a new messenger on each call. Updates use onNew with the updating string, and both
     * error actions use onError with the error string.
     */
    private void notifyItem(MailItem item, int action) {
        HandlerProvider handler = providerFor(action);
        MailMessenger messenger;
        switch (action) {
        case ACTION_UPDATE:
            messenger = new MailMessenger(R.string.updateing, handler);
            messenger.onNew(item);
            break;
        case ACTION_FOLDERS_ERROR:
            messenger = new MailMessenger(R.string.error, handler);
            messenger.onError(item);
            break;
        case ACTION_LIST_ERROR:
            messenger = new MailMessenger(R.string.error, handler);
            messenger.onError(item);
            break;
        }
    }

    @Override
    protected int getEventCode() {
        return 1600;
    }

    @Override
    protected void runInBackground(Object[] params) throws NetworkException,
            ProtocolException, ParseException {
        loadMessageList((List[]) params);
    }

    @SuppressWarnings("unchecked")
    protected void loadMessageList(List... params) throws NetworkException,
            ProtocolException, ParseException {
        List<MailItem> loaded = new ArrayList<MailItem>();
        MailItem item = null;
        
        try {
            for (String id : (List<String>) params[0]) {
                item = MailDataFacade.fetchItem(id);
                if (item != null) {
                    loaded.add(item);
                    notifyItem(item, ACTION_UPDATE);
                }
            }

            // Set only after every id is fetched, so a failure leaves result null.
            result = loaded;
        } catch (NetworkException e) {
            // A caller that is neither SinaMessageList nor ViewFolder gets no handler message,
            // only the rethrown error.
            if (callerContext instanceof SinaMessageList)
                notifyItem(item, ACTION_LIST_ERROR);
            if(callerContext instanceof ViewFolder)
                notifyItem(item, ACTION_FOLDERS_ERROR);
            throw e;
        } catch (ProtocolException e) {
            if (callerContext instanceof SinaMessageList)
                notifyItem(item, ACTION_LIST_ERROR);
            if(callerContext instanceof ViewFolder)
                notifyItem(item, ACTION_FOLDERS_ERROR);
            throw e;
        }
    }
    
    @Override
    protected void showNetworkError() {
        if (callerContext instanceof SinaMessageList)
            ((SinaMessageList)callerContext).handler.sendEmptyMessage(R.string.error);

    }
    
}
