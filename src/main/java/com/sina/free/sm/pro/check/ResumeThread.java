/*
 * Runs one check on the owner's strategy at minimum priority, then rearms the alarm from now. Any
 * throwable is swallowed; if checkNow throws, the rearm is skipped.
 */
package com.sina.free.sm.pro.check;

class ResumeThread extends Thread {
	final ResumeReceiver receiver;

	ResumeThread(ResumeReceiver receiver) {
		super();
		this.receiver = receiver;
	}

    public void run() {
        // priority
        setPriority(Thread.MIN_PRIORITY);
        try {
            if (receiver.owner.strategy != null) {
                receiver.owner.strategy.checkNow();
            }
            // 重新建立心跳
            receiver.owner.scheduleAlarm();
        } catch (Throwable toBeIgnored) {
            // ignore breakage
        }
    }
}
