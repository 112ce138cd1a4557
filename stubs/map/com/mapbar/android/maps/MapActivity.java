// Stand-in for the vendor map SDK (com.mapbar), which no registry serves: only the members the
// app calls. Not the vendor's code.
package com.mapbar.android.maps;

import android.app.Activity;

/**
 * The Activity that hosts a MapView.
 */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
