/*
 * Thread that runs one command against a mail-check service away from the caller's thread. The
 * constructor captures the intent. run compares its action with the four known action strings and
 * calls the matching method of the service's fetcher. Any other action stops the fetcher and then
 * the owning service.
 */
package com.sina.free.sm.pro.android.service;

import android.content.Intent;

/**
 * Maps one service intent to a single checker call by its action string.
 */
class CheckCommandThread extends Thread
{
    public CheckCommandThread(SinaMailCheckService service, SinaMailCheckService owner, Intent intent)
    {
        // service supplies the fetcher and owner is the one that gets stopped; both come from the
        // creator and may be the same object.
        this.service = service;
        this.owner = owner;
        this.intent = intent;
        // Lowest priority so mail checking yields to other threads.
        setPriority(Thread.MIN_PRIORITY);
    }

    @Override
    public void run()
    {
        if (intent != null) {    
        }
        // A null intent from a sticky restart is handled the same as an explicit start.
        if ((intent == null) || ("com.free.sina.sm.pro.action.START_MAIL_CHECK_SERVICE".equals(intent.getAction())))
        {
            service.fetcher.start();            
        } 
        else if ("com.free.sina.sm.pro.action.RESTART_MAIL_CHECK_SERVICE".equals(intent.getAction()))
        {
            service.fetcher.restart();
        } 
        else if ("com.free.sina.sm.pro.action.PAUSE_MAIL_CHECK_SERVICE".equals(intent.getAction()))
        {
            service.fetcher.pause();
        } 
        else if ("com.free.sina.sm.pro.action.RESUME_MAIL_CHECK_SERVICE".equals(intent.getAction()))
        {
            service.fetcher.resume();
        } 
        else
        {
            // any other action stops checking and the service itself
            service.fetcher.stop();
            // stopSelf follows fetcher.stop, so checking has already stopped when the service is
            // asked to end.
            owner.stopSelf();
        }
    }

    final SinaMailCheckService service;
    private final SinaMailCheckService owner;
    private final Intent intent;
}
