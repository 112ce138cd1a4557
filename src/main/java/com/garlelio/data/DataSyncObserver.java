package com.garlelio.data;

/**
 * Every callback is a no-op; subclasses override only the events they need.
 */
public abstract class DataSyncObserver {
	public void onStart() {
	}
	public void onCompleted(boolean succss,boolean change) {
	}
	public void onRecalled(String idlist) {
	}
	public void onAdded(String id) {
    }
	
}
