/*
 * Widens the area in which the parent forwards touches to a view. Posted on the parent, run reads
 * the view's hit rectangle and adds 100 pixels below it and 50 to the right.
 */
package com.sina.free.sm.pro.android.adapter;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

class TouchAreaExpander implements Runnable {
	final MessageListAdapter outer;

	final View view;

	final View parent;

	TouchAreaExpander(MessageListAdapter outer, View view, View parent) {
		this.outer = outer;
		this.view = view;
		this.parent = parent;
	}

	@Override
	public void run() {
		int delta = 100;
		Rect rect = new Rect();
		view.setEnabled(true);
		view.getHitRect(rect);
		rect.bottom += delta;
		rect.right += delta / 2;
		TouchDelegate delegate = new TouchDelegate(rect, view);
		parent.setTouchDelegate(delegate);
	}
}
