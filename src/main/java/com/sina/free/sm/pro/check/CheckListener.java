/*
 * Callback a strategy uses to tell its checker that a heartbeat arrived; AlarmMailChecker rearms
 * its alarm in response.
 */
package com.sina.free.sm.pro.check;

public interface CheckListener
{
  void onHeartbeat();
}
