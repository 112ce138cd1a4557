/*
 * Watches for PushCheck's heartbeat replies. checkNow calls expectBeat after sending a heartbeat,
 * which clears beatReceived and wakes this thread from waitLock. The thread then waits up to 60 s
 * on notifyLock and reopens the connection if no beat was signalled and it is no longer connected.
 * signalBeat, called when a T: message arrives, sets the flag and ends the wait early.
 * stopMonitoring ends the loop.
 */
package com.sina.free.sm.pro.check;

import java.io.IOException;

class MonitorThread extends Thread 
{
	final PushCheck owner;
    
    MonitorThread(PushCheck owner)
    {
        super();
        this.owner = owner;
    }
   
    /**
     * Zero-length arrays used only as monitors: waitLock starts a cycle, and notifyLock carries
     * the beat and guards beatReceived.
     */
    private byte[] waitLock = new byte[0];
    private byte[] notifyLock = new byte[0];
    private boolean running = true;

    /**
     * indicate whether one beat has received
     */
    private boolean beatReceived;

    /**
     * ask the monitor to check one check-wait cycle
     */
    public void expectBeat()
    {
        synchronized (notifyLock)
        {
            beatReceived = false;
        }

        // A notify reaches the thread only while it is waiting on waitLock; if it is still in an
        // earlier cycle, the notify has no effect and this cycle is not watched.
        synchronized (waitLock)
        {
            waitLock.notify();
        }
    }

    /**
     * listen thread calls this method when a valid beat has received notify
     * this monitor thread to stop the current cycle
     */
    public void signalBeat()
    {
        synchronized (notifyLock)
        {
            beatReceived = true;
            notifyLock.notify();
        }
    }

    /**
     * Clears running and wakes the thread, sleeps one second so it can reach the notifyLock wait,
     * then marks a beat so that wait ends without a reopen and the loop exits. Callers block for
     * about a second.
     */
    public void stopMonitoring()
    {
        synchronized (waitLock)
        {
            running = false;
            waitLock.notify();
        }
        
        try
        {
            sleep(1000);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        synchronized (notifyLock)
        {
            beatReceived = true;
            notifyLock.notify();
        }
    }

    public void run()
    {
        while (running)
        {
            synchronized (waitLock)
            {
                try
                {
                    // Each cycle starts here, so the thread does nothing until expectBeat or
                    // stopMonitoring notifies waitLock.
                    waitLock.wait();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            synchronized (notifyLock)
            {
                try
                {
                    // Ends early on a notify from signalBeat or stopMonitoring; otherwise it times
                    // out after 60000 ms and the test below decides.
                    notifyLock.wait(60000);
                    try
                    {
	                    // All four conditions must hold, so a missing beat on a connection that
	                    // still reports connected triggers nothing.
	                    if (owner.connection != null && running && !beatReceived
	                            && !owner.connection.isConnected())
	                    {
	                        owner.connection.reopen("Monitor unexcept result begin reopen.");
	                    }
                    }
                    catch(IOException e) {
                    	e.printStackTrace();
                    }
                    
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
