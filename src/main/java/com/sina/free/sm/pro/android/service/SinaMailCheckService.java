package com.sina.free.sm.pro.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.sina.free.sm.pro.check.AlarmMailChecker;
import com.sina.free.sm.pro.check.BaseMailChecker;
import com.sina.free.sm.pro.data.store.ProfileHelper;
import com.sina.free.sm.pro.data.store.SessionManager;
import com.sina.free.sm.pro.support.LoginUtil;

/**
 * Runs mail checks off the main thread; every start command, whatever its action, is handed to a
 * new CheckCommandThread.
 */
public class SinaMailCheckService extends Service
{
    private final String tag = SinaMailCheckService.class.getName();
       
    public  SinaMailCheckService()
    {
        // One checker per service instance; CheckCommandThread reaches it through the service's
        // fetcher field.
        fetcher = new AlarmMailChecker();
    }
   
    @Override
    public void onStart(Intent intent, int startId)
    {
        startCheck(intent);
    }   
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
        return startCheck(intent);
    }
    
    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent may then
     * be null, which CheckCommandThread treats as a start.
     */
    private int startCheck(Intent intent)
    {
        new CheckCommandThread(this,  this, intent).start();
        return Service.START_STICKY;        
    }

    /**
     * The start action is sent only when canCheck passes; otherwise the request is dropped without
     * notice.
     */
    public static void requestCheck(Context context, String cause)
    {
        if (canCheck())
        {
            Intent intent = new Intent("com.free.sina.sm.pro.action.START_MAIL_CHECK_SERVICE");
            intent.setClass(context, SinaMailCheckService.class);
            intent.putExtra("com.free.sina.sm.pro.data.CHECK_MAIL_SERVICE_CAUSE", cause);
            context.startService(intent);
        }
    }
    
    /**
     * Refuses when there is no account, checking is manual, the session is logged out, or
     * LoginUtil disallows or disables checking.
     */
    private static boolean canCheck()
    {
        if ((SessionManager.getAccount() == null) || ProfileHelper.getProfile().isManual()
                || !SessionManager.isLoggedIn()
                || !LoginUtil.isWorkDay()
                || !LoginUtil.isWorkTime())
        {
            return false;
        }
        return true;
    }
    
    /**
     * Restart and stop skip the canCheck gate, so a stop still goes through after logout.
     */
    public static void requestRestart(Context context, String cause)
    {
        Intent intent = new Intent("com.free.sina.sm.pro.action.RESTART_MAIL_CHECK_SERVICE");
        intent.setClass(context, SinaMailCheckService.class);
        intent.putExtra("com.free.sina.sm.pro.data.CHECK_MAIL_SERVICE_CAUSE", cause);
        context.startService(intent);
    }
    
    public static void requestStop(Context context, String cause)
    {
        Intent intent = new Intent("com.free.sina.sm.pro.action.STOP_MAIL_CHECK_SERVICE");
        intent.setClass(context, SinaMailCheckService.class);
        intent.putExtra("com.free.sina.sm.pro.data.CHECK_MAIL_SERVICE_CAUSE", cause);
        context.startService(intent);
    } 

    
    BaseMailChecker fetcher;
}
