/*
 * Starts the owner's current strategy on a minimum-priority thread so startCheck returns without
 * waiting on connection setup. Any throwable, including one from a null strategy, is swallowed.
 */
package com.sina.free.sm.pro.check;

class StartCheckThread extends Thread {
	final AlarmMailChecker owner;

	StartCheckThread(AlarmMailChecker owner) {
	    super();
		this.owner = owner;
	}
	
    public void run() {
        setPriority(Thread.MIN_PRIORITY);
        try {
            owner.strategy.start();
        } catch (Throwable toBeIgnored) {
            // ignore it
        }
    }
}
