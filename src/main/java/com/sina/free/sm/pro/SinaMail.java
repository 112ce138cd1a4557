/*
 * Sets up the application process. onCreate initializes preferences, logging, notifications,
 * utilities, the mail database and login support, installs this object as the default handler for
 * uncaught exceptions, and starts the app when a session is already logged in. Crashes flow into
 * uncaughtException, which records the stack trace in the mail database, opens the crash report
 * screen and ends the process. Static fields expose the application context and the current
 * activity to the rest of the program.
 */
package com.sina.free.sm.pro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sina.free.sm.pro.android.activity.CrashReportDialog;
import com.sina.free.sm.pro.reminder.AppHolder;
import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.data.MailDatabase;
import com.sina.free.sm.pro.data.PreferenceStore;
import com.sina.free.sm.pro.data.store.NotificationHelper;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.model.DeviceProfile;
import com.sina.free.sm.pro.support.Logger;
import com.sina.free.sm.pro.support.LoginUtil;

public class SinaMail extends Application implements Thread.UncaughtExceptionHandler {

    static final String tag =  SinaMail.class.getName();
    private Thread.UncaughtExceptionHandler defaultExceptionHandler ;
    @Override
	public void onCreate() {
        super.onCreate();
        // appContext is assigned before any other initializer runs, so it is non-null for the rest
        // of onCreate.
        SinaMail.appContext = this;
        PreferenceStore.init(this);
        Logger.init();
        // The default handler is recorded and logged, then replaced by uncaughtException.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Log.d(tag, "originalEH:" + defaultExceptionHandler);
        Thread.setDefaultUncaughtExceptionHandler(this);
        NotificationHelper.setContext(this);
        AppUtils.init(SinaMail.this);
        
        MailDatabase.initialize(SinaMail.this);

        AppHolder.context = this;
        
        LoginUtil.init(this);

        // Only an existing logged-in session starts the app here; otherwise startup ends after
        // initialization.
        if (SessionManager.isLoggedIn()) {
            AppUtils.startApp();
        }
    }
    
    /**
     * Stores the error once (by its stack trace) for the error report, opens the crash report
     * screen with the throwable in a new task, and ends the process, which can't go on.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        DeviceProfile error = new DeviceProfile();
        error.message = Log.getStackTraceString(ex);
        error.id = String.valueOf(error.message.hashCode());
        error.timestamp = System.currentTimeMillis();
        if (!MailDatabase.hasErrorMsg(error)) {
            MailDatabase.insertErrorMsg(error);
        }
        Intent report = new Intent(this, CrashReportDialog.class);
        // A Throwable is Serializable, so the exception itself travels in the intent as an extra.
        report.putExtra("shangmail.intent.extra.THROWABLE_INSTANCE", ex);
        // The application is not an Activity, so starting an activity from it requires
        // FLAG_ACTIVITY_NEW_TASK.
        report.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(report);
        exitProcess();
    }

    /**
     * Null until onCreate runs, then the application itself.
     */
    public static Context appContext;
        
    /**
     * Holds whatever activity last called setCurrentActivity and stays set until a caller replaces
     * it.
     */
    private static Activity currentActivity;
    public static Activity getCurrentActivity() {
        return currentActivity;
    }
    public static void setCurrentActivity(Activity ca) {
        currentActivity = ca;
    }
    
    /**
     * killProcess ends the current process by its pid; System.exit with status 10 runs only if the
     * process is still alive after that.
     */
    public static void exitProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
        
    }
    
}
