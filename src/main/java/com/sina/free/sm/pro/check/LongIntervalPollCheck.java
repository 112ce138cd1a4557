/*
 * Polling strategy with a fixed interval of 300000 ms, five minutes, in place of the configured
 * one.
 */
package com.sina.free.sm.pro.check;

/**
 * @category 长间隔消息轮询策略
 */
final class LongIntervalPollCheck extends PollCheck {
	public int getInterval() {
		return 5 * 60 * 1000;
	}
}
