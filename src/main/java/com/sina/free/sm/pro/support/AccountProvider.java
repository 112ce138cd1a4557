/*
 * Singleton pool of reusable DialogParams objects, seeded with ten instances on the first
 * getInstance call and drawn from with obtain.
 */
package com.sina.free.sm.pro.support;

import android.util.Log;

import com.sina.free.sm.pro.model.DialogParams;

import java.util.concurrent.LinkedBlockingQueue;

public class AccountProvider
{
	private static LinkedBlockingQueue pool = new LinkedBlockingQueue();
	private static AccountProvider instance;
	
	private AccountProvider() {
	}
	
	public static synchronized AccountProvider getInstance()
	{
		if (instance == null)
		{
			instance = new AccountProvider();
			fillPool();
			return instance;
		}
		else
		{
			return instance;
		}
	}
	
	private static void fillPool()
	{
		for (int i = 0; i < 10; i ++)
		{
			pool.add(new DialogParams());
		}
	}
	
	/**
	 * When the pool is empty, adds one fresh object to it and returns another fresh one; otherwise
	 * takes the head, which doesn't block because the pool is non-empty. An interrupt is logged
	 * and a new object is returned.
	 */
	public DialogParams obtain()
	{
		if (pool.size() == 0)
		{
			pool.add(new DialogParams());
			return new DialogParams();
		}
		else
		{
			try
			{
				return (DialogParams) pool.take();
			}
			catch (InterruptedException exc)
			{
			    String TAG = "shangMailError";
                Log.e(TAG, exc.getMessage(), exc);
			}
		}
		return new DialogParams();
	}
}
