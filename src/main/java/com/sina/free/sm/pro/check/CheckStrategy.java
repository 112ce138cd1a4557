/*
 * Contract for a way of checking mail: a checker sets its listener, starts, pauses, resumes and
 * stops it, triggers a check on demand and reads its interval in milliseconds.
 */
package com.sina.free.sm.pro.check;

public interface CheckStrategy {

	void setListener(CheckListener listener);

	void start();
	
	void pause();

	void resume();

	void stop();

	/**
	 * 立即检查消息
	 */
	void checkNow();

	int getInterval();
}
