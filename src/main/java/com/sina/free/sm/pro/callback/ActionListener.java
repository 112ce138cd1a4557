/*
 * Progress callbacks for a job on one item; each implementer casts the Object item to its own
 * type.
 */
package com.sina.free.sm.pro.callback;

/**
 * Told that a job on an item started, finished or changed.
 */
public interface ActionListener {
	void onStart(Object item);

	void onFinish(Object item);

	void onChange(Object item);
}
