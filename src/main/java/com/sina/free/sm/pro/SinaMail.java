package com.sina.free.sm.pro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.sina.free.sm.pro.reminder.AppHolder;
import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.data.MailDatabase;
import com.sina.free.sm.pro.data.PreferenceStore;
import com.sina.free.sm.pro.data.store.NotificationHelper;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.support.Logger;
import com.sina.free.sm.pro.support.LoginUtil;

/**
 * Process-wide application object that initializes the app's stores on start and holds static
 * references to the context and the current activity.
 */
public class SinaMail extends Application {

    static final String tag =  SinaMail.class.getName();
    private Thread.UncaughtExceptionHandler defaultExceptionHandler ;
    @Override
	public void onCreate() {
        super.onCreate();
        // Assigned before any initialization call below, so the static context is already set
        // while they run.
        SinaMail.appContext = this;
        PreferenceStore.init(this);
        Logger.init();
        // Only recorded and logged here; no handler is installed in this method.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Log.d(tag, "originalEH:" + defaultExceptionHandler);
        NotificationHelper.setContext(this);
        AppUtils.init(SinaMail.this);
        
        MailDatabase.initialize(SinaMail.this);

        AppHolder.context = this;
        
        LoginUtil.init(this);

        // Checked only after preferences, database and login helpers are initialized; startApp
        // runs only for a logged-in session.
        if (SessionManager.isLoggedIn()) {
            AppUtils.startApp();
        }
    }
    
    public static Context appContext;
        
    /**
     * Holds whatever was last passed to setCurrentActivity, possibly null.
     */
    private static Activity currentActivity;
    public static Activity getCurrentActivity() {
        return currentActivity;
    }
    public static void setCurrentActivity(Activity ca) {
        currentActivity = ca;
    }
    
    public static void exitProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
        
    }
    
}
