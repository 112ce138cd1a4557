/*
 * Holds the lifecycle shared by mail checkers. start marks the checker enabled, chooses a strategy
 * when no check is alive, and calls startCheck; stop clears enabled and calls stopCheck. The
 * default startCheck runs a CheckThread that starts the strategy and calls checkNow once per
 * interval; subclasses may replace it. The enabled, alive and paused flags sit behind one lock so
 * worker threads can read them, while the public lifecycle methods synchronize on the instance.
 */
package com.sina.free.sm.pro.check;

import com.sina.free.sm.pro.data.AppUtils;
import com.sina.free.sm.pro.data.PreferenceStore;
import com.sina.free.sm.pro.model.Apn;
import com.sina.free.sm.pro.support.Logger;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 检查实现接口
 */
public abstract class BaseMailChecker implements CheckListener {

	static final String TAG = BaseMailChecker.class.getName();
	/** 消息轮询策略 */
	private static final PollCheck pollStrategy =  new PollCheck();
	/** 消息推送策略 */
	private static final PushCheck pushStrategy =  new PushCheck();
	/** 消息长轮询策略 */
	private static final PollCheck longPollStrategy =  new LongIntervalPollCheck();
	/** 当前检查策略（轮询、推送） */
	protected CheckStrategy strategy;
	/** 心跳线程 */
	private CheckThread checkThread;

	/**
	 * Cleared by stop; CheckThread reads it to decide whether to stop the strategy when it exits.
	 */
	private boolean enabled = true;

	/**
	 * True while a check run is active; start builds a new strategy only while it is false.
	 */
	private boolean alive = false;

	private boolean paused = false;

	/**
	 * Guards only the three flags; it is separate from the monitor used by the synchronized
	 * methods.
	 */
	private Lock lock = new ReentrantLock();

	private void setEnabled(boolean enabled) {
		try {
			lock.lock();
			this.enabled = enabled;
		} finally {
			lock.unlock();
		}

	}

	final void setAlive(boolean alive) {
		try {
			lock.lock();
			this.alive = alive;
		} finally {
			lock.unlock();
		}

	}

	private void setPaused(boolean paused) {
		try {
			lock.lock();
			this.paused = paused;
		} finally {
			lock.unlock();
		}

	}

	/**
	 * A non-Wi-Fi connection whose current APN has a non-blank proxy gets the long poll strategy.
	 * A proxy of only spaces trims to empty and does not count. In every other case the global
	 * realtime setting picks a new PushCheck or a new PollCheck.
	 */
	private CheckStrategy createStrategy() {
		// 判断当前网络状况是否适合使用push消息
		if(AppUtils.isNetworkConnected() && !AppUtils.isWifiConnected()) {
			Apn currApn = AppUtils.getCurrentApn();
			if(currApn != null && currApn.proxy != null && currApn.proxy.trim().length() > 0) {
				return longPollStrategy;
			}
		}
		return PreferenceStore.loadGlobalConfig().isRealtime() ? new PushCheck() : new PollCheck();
	}

	/**
	 * 开始心跳
	 */
	protected void startCheck() {
		// 先停止之前的心跳线程
		stopCheck();

		checkThread = new CheckThread(this);
		checkThread.start();
	}

	/**
	 * 关闭心跳
	 */
	protected void stopCheck() {
		// stop alive thread
		if (checkThread != null) {
			checkThread.shutdown();
			checkThread = null;
		}
	}

	public synchronized void start() {
		setEnabled(true);
		// The current strategy is kept while a run is alive; a new one is built only after
		// stopCheck has cleared alive.
		if (!isAlive()) {
			strategy = createStrategy();
			strategy.setListener(this);
		}
		startCheck();
	}

	public synchronized void stop() {
		setEnabled(false);
		stopCheck();
	}
	
	public synchronized void restart() {
		Logger.debug(TAG, "Before Stop......");
		stop();
		Logger.debug(TAG, "After Stop......");
		start();
	}

	public synchronized void pause() {
		setPaused(true);
		if (strategy != null) {
			strategy.pause();
		}
	}

	public synchronized void resume() {
		setPaused(false);
		if (strategy != null) {
			strategy.resume();
		}
	}

	protected boolean isEnabled() {
		try {
			lock.lock();
			return enabled;
		} finally {
			lock.unlock();
		}
	}

	protected boolean isAlive() {
		try {
			lock.lock();
			return alive;
		} finally {
			lock.unlock();
		}
	}

	protected boolean isPaused() {
		try {
			lock.lock();
			return paused;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 实际使用中，定时检查周期不应该小于110秒
	 */
	protected int getInterval() {
		// Floor of 110000 ms: a configured poll interval of 60000 gives 110000, and a push
		// heartbeat of 300 s gives 300000. Requires strategy to be set.
		return Math.max(110 * 1000, strategy.getInterval());
	}
}
