/*
 * Watchdog for AlarmMailChecker: each round it sleeps one and a half intervals and rearms the
 * alarm if no resume broadcast arrived meanwhile. It stops when paused, when running is cleared,
 * or when interrupted.
 */
package com.sina.free.sm.pro.check;

class CheckLoopThread extends Thread {
	final AlarmMailChecker owner;

	CheckLoopThread(AlarmMailChecker owner) {
	   super();
		this.owner = owner;
	}
	
    public void run() {
        owner.running = true;
        // 循环sleep一个心跳周期，若已经过期未接到提醒handler则重新建立Alarm
        while (owner.running) {
            if (owner.isPaused()) {
            	owner.running = false;
                break;
            }
            try {
                // For example, an interval of 110000 ms gives a sleep of 165000 ms, leaving room
                // for one alarm to arrive.
                Thread.sleep(owner.getInterval() + owner.getInterval() / 2);
                if (!owner.resumed) {
                    owner.scheduleAlarm();
                }
                owner.resumed = false;

            } catch (InterruptedException toBeIgnored) {
                break;
            }
        }
    }
}
