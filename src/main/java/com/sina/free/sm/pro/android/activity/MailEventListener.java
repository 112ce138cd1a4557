/*
 * Callback for mail events, given an event type code and its source object.
 */
package com.sina.free.sm.pro.android.activity;

public interface MailEventListener{
	public void onEvent(int eventType,Object source);
}
