// Stand-in for the vendor map SDK (com.mapbar), which no registry serves: only the members the
// app calls. Not the vendor's code.
package com.mapbar.android.maps;

import android.graphics.drawable.Drawable;

/**
 * A point with a title, a snippet and an optional marker of its own.
 */
public class OverlayItem {
	private final GeoPoint mPoint;
	private final String mTitle;
	private final String mSnippet;
	private Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	/**
	 * The item's own marker (null when it has none), in the pressed state when bit 1 is set.
	 */
	public Drawable getMarker(int stateBitset) {
		if (mMarker != null) {
			mMarker.setState((stateBitset & 1) != 0 ? new int[] { android.R.attr.state_pressed } : new int[0]);
		}
		return mMarker;
	}
}
