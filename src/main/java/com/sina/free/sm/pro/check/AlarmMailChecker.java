/*
 * Drives mail checking with a repeating wakeup alarm and a watchdog thread. startCheck tears down
 * any earlier run, marks the checker alive, registers ResumeReceiver for the resume broadcast,
 * arms the alarm, starts a CheckLoopThread, and starts the strategy on a StartCheckThread. Each
 * alarm broadcast sets resumed and triggers a check. The loop thread rearms the alarm when no
 * broadcast came within one and a half intervals. The alarm manager and pending intent are cached
 * in static fields and shared by all instances.
 */
package com.sina.free.sm.pro.check;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.sina.free.sm.pro.SinaMail;
import com.sina.free.sm.pro.support.Logger;

public class AlarmMailChecker extends BaseMailChecker {

    private final static String LOG_TAG = AlarmMailChecker.class.getName();
    /**
     * Fetched from the application context on first use and then cached; it is static so the
     * static cancelAlarm can reach it.
     */
    private static AlarmManager alarmManager;
    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes every call refer to the same pending intent,
     * so setRepeating replaces the existing alarm instead of adding one, and cancel removes it.
     */
    private static PendingIntent resumeIntent;
    /**
     * 监听提醒广播Receiver
     */
    private ResumeReceiver resumeReceiver = new ResumeReceiver(this);
    /**
     * 检查线程
     */
    private CheckLoopThread loopThread = new CheckLoopThread(this);
    
    /**
     * Written by ResumeReceiver on each broadcast and cleared by CheckLoopThread after each sleep;
     * this plain field is shared across threads.
     */
    boolean resumed = false;
    /**
     * Loop flag of CheckLoopThread, set when it starts and cleared by stopCheck or when paused.
     */
    boolean running = false;

    /**
     * The first wakeup is one interval from now on the elapsed-realtime clock, which keeps
     * counting during sleep; with an interval of 110000 ms it fires after 110 s and then every 110
     * s. Each call restarts that schedule from now.
     */
    final void scheduleAlarm() {
        int interval = getInterval();
        // 定时唤醒消息（休眠状态也提醒）
        long firstResume = interval + SystemClock.elapsedRealtime();
        getAlarmManager().setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstResume, interval,
            getResumeIntent());
    }

    /**
     * Errors are swallowed so that stopCheck can run before any alarm was ever set.
     */
    private static void cancelAlarm() {
        try {
        	getAlarmManager().cancel(getResumeIntent());
        } catch (Exception toBeIgnored) {
            // ignore;
        }
    }

    private static AlarmManager getAlarmManager() {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) SinaMail.appContext.getSystemService(Context.ALARM_SERVICE);
        }
        return alarmManager;
    }

    private static PendingIntent getResumeIntent() {
        if (resumeIntent == null) {
            Intent intent = new Intent("com.free.sina.sm.pro.action.RESUME_MAIL_CHECK_SERVICE");
            resumeIntent = PendingIntent.getBroadcast(SinaMail.appContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return resumeIntent;
    }

    private void registerResumeReceiver() {
    	Logger.debug(LOG_TAG, "Register Receiver");
        // 注册时钟提醒广播接收
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.free.sina.sm.pro.action.RESUME_MAIL_CHECK_SERVICE");
        SinaMail.appContext.registerReceiver(resumeReceiver, filter);
    }

    private void unregisterResumeReceiver() {
        try {
        	Logger.debug(LOG_TAG, "Unregister Receiver");
            // Unregistering a receiver that is not registered throws, which happens on the first
            // stopCheck inside startCheck; the catch lets that pass.
            SinaMail.appContext.unregisterReceiver(resumeReceiver);
        } catch (Exception ex) {
            // ignore it
        }
    }

    @Override
    protected synchronized void startCheck() {
        Logger.debug(LOG_TAG, "startCheckThread()");
        // 先停止之前的心跳和检查策略
        stopCheck();
        // Set only after stopCheck has cleared it, so the new run is marked alive.
        setAlive(true);
        // 注册广播接收器
        registerResumeReceiver();
        // 设置AlarmManager定时提醒
        scheduleAlarm();
        // A new thread is built on every start because a Thread object can be started only once.
        loopThread = new CheckLoopThread(this);
        loopThread.start();

        // 在后台线程中启动检查策略
        new StartCheckThread(this).start();
    }

    @Override
    protected synchronized void stopCheck() {
        Logger.debug(LOG_TAG, "stopCheckThread()");
        // unregister Resume receiver
        unregisterResumeReceiver();
        cancelAlarm();
        if (loopThread != null) {
            loopThread.interrupt();
            // The loop also ends on the interrupt, since its sleep then throws
            // InterruptedException.
            running = false;
        }
        try {
            if (strategy != null) {
                strategy.stop();
            }
        } catch (Throwable ex) {
            // ignore it
        }
        // Cleared last so start can build a fresh strategy on the next run.
        setAlive(false);
    }

    @Override
    public void onHeartbeat() {
        scheduleAlarm();
    }
}
