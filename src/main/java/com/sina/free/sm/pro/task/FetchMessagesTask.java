/*
 * Runs the message fetch on the base task's background path and stores what the facade returns
 * with setResult. Network and protocol failures first notify the folder and message list screens
 * through their registered handlers, then are rethrown so the base task still sees them.
 * showNetworkError sends the same notice alongside the base dialog, so a screen can get the error
 * message more than once for one failure.
 */
package com.sina.free.sm.pro.task;

import android.content.Context;
import android.os.Handler;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.android.activity.MailEventListener;
import com.sina.free.sm.pro.data.store.MailDataFacade;
import com.sina.free.sm.pro.f.NetworkException;
import com.sina.free.sm.pro.f.ProtocolException;
import com.sina.free.sm.pro.support.HandlerRegistry;

/**
 * Fetches messages for the folder views; on failure both the folder and message list screens get
 * an error message.
 */
public class FetchMessagesTask extends BaseTask {
    /**
     * Held here as well as in the base context field.
     */
    private Context callerContext ;
    
    public FetchMessagesTask(MailEventListener eventListener, Context context) {
        super(eventListener, context);
        callerContext = context ;
    }

    @Override
    protected int getEventCode() {
        return 1500;
    }

    @Override
    protected void runInBackground(Object[] params) throws NetworkException,
            ProtocolException {
        fetchMessages((Void[]) params);
    }

    private void sendErrorToHandlers() {
        // Each screen's handler is looked up by name at call time, and a screen with no registered
        // handler is skipped rather than treated as an error.
        Handler handler = HandlerRegistry.getHandler("ViewFolders");
        if (handler != null)
            handler.sendEmptyMessage(R.string.error);
        
        handler = HandlerRegistry.getHandler("MessageList");
        if (handler != null)
            handler.sendEmptyMessage(R.string.error);
    }
    
    protected void fetchMessages(Void... params) throws NetworkException, ProtocolException {
        try {
            setResult(MailDataFacade.fetchMessages());
        } catch (NetworkException e) {
            sendErrorToHandlers();
            // Rethrowing the caught exception keeps its checked type for the base task's own error
            // handling.
            throw e;
        } catch (ProtocolException e) {
            sendErrorToHandlers();
            throw e;
        }
        
    }
    
    /**
     * Keeps the base dialog and also tells both screens, since a cancelled task never reaches
     * handleResult.
     */
    @Override
    protected void showNetworkError() {
        super.showNetworkError();
        
        sendErrorToHandlers();

    }
}
