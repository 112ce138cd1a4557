// Stand-in for the vendor map SDK (com.mapbar), which no registry serves: only the members the
// app calls. Not the vendor's code.
package com.mapbar.android.maps;

import android.graphics.Point;

/**
 * Maps a GeoPoint to the MapView's pixels.
 */
public interface Projection {
	Point toPixels(GeoPoint in, Point out);
}
