// Stand-in for the vendor map SDK (com.mapbar), which no registry serves: only the members the
// app calls. Not the vendor's code.
package com.mapbar.android.maps;

import com.mapbar.map.MapPoint;

/**
 * A point in microdegrees.
 */
public class GeoPoint {
	private final int latE6;
	private final int lonE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		latE6 = latitudeE6;
		lonE6 = longitudeE6;
	}

	public GeoPoint(MapPoint p) {
		this((int) (p.getLatitude() * 1E6), (int) (p.getLongitude() * 1E6));
	}

	public int getLatitudeE6() {
		return latE6;
	}

	public int getLongitudeE6() {
		return lonE6;
	}

	@Override
	public String toString() {
		return latE6 + "," + lonE6;
	}
}
