// Stand-in for the vendor map SDK (com.mapbar), which no registry serves: only the members the
// app calls. Not the vendor's code.
package com.mapbar.map;

/**
 * A point in decimal degrees.
 */
public class MapPoint {
	private final double lat;
	private final double lon;

	public MapPoint(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public double getLatitude() {
		return lat;
	}

	public double getLongitude() {
		return lon;
	}
}
