// Stand-in for the vendor map SDK (com.mapbar), which no registry serves: only the members the
// app calls. Not the vendor's code.
package com.mapbar.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of items, each drawn as its marker (or the default one) at its point. A tap on a
 * marker calls onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mDefaultMarker;
	private final List<Item> mItems = new ArrayList<Item>();
	private int mLastFocusedIndex = -1;

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	/**
	 * Sets the bounds so that the bottom centre of the drawable is at (0, 0).
	 */
	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth();
		d.setBounds(-w / 2, -d.getIntrinsicHeight(), w - w / 2, 0);
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads the items through size() and createItem.
	 */
	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++) {
			mItems.add(createItem(i));
		}
	}

	protected boolean onTap(int index) {
		return false;
	}

	public void setFocus(Item item) {
		mLastFocusedIndex = mItems.indexOf(item);
	}

	protected void setLastFocusedIndex(int lastFocusedIndex) {
		mLastFocusedIndex = lastFocusedIndex;
	}

	private Drawable marker(Item item) {
		Drawable d = item.getMarker(0);
		return d != null ? d : mDefaultMarker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (Item item : mItems) {
			Point p = mapView.getProjection().toPixels(item.getPoint(), null);
			drawAt(canvas, marker(item), p.x, p.y, shadow);
		}
	}

	/**
	 * The last drawn (topmost) marker that holds the tapped point wins.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, null);
		for (int i = mItems.size() - 1; i >= 0; i--) {
			Point at = mapView.getProjection().toPixels(mItems.get(i).getPoint(), null);
			if (marker(mItems.get(i)).getBounds().contains(tap.x - at.x, tap.y - at.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
