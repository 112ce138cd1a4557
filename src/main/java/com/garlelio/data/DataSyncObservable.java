package com.garlelio.data;

import android.database.Observable;

/**
 * Broadcasts sync events to every registered DataSyncObserver, iterating under the mObservers lock
 * so registration cannot change the list mid-loop.
 */
public class DataSyncObservable 
extends Observable<DataSyncObserver>{
	
	public void notifyCompleted(boolean succss,boolean change) {
		synchronized (mObservers) {
			for (DataSyncObserver observer : mObservers) {
				observer.onCompleted(succss,change);
			}
		}
	}
	public void notifyRecalled(String idlist) {
		synchronized (mObservers) {
			for (DataSyncObserver observer : mObservers) {
				observer.onRecalled(idlist);
			}
		}
	}
	public void notifyAdded(String id) {
		synchronized (mObservers) {
			for (DataSyncObserver observer : mObservers) {
				observer.onAdded(id);
			}
		}
	}
	public void notifyStart()
	{
		synchronized (mObservers) {
			for (DataSyncObserver observer : mObservers) {
				observer.onStart();
			}
		}
	}
}
