// Stand-in for the vendor map SDK (com.mapbar), which no registry serves: only the members the
// app calls. Not the vendor's code.
package com.mapbar.android.maps;

/**
 * Moves and zooms its MapView (at once: the stand-in does not animate).
 */
public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		mMapView.mZoom = Math.max(1, Math.min(22, zoomLevel));
		mMapView.invalidate();
		return mMapView.mZoom;
	}
}
