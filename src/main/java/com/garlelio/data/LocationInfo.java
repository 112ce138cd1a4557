package com.garlelio.data;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, read on each call (network first, then GPS), so no listener
 * is kept. 0 when there is none or the location permission is missing.
 */
public class LocationInfo
{
	private Context mContext;

	public LocationInfo(Context context)
	{
		mContext = context;
	}

	private Location GetLocation()
	{
		try {
			LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			Location l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			return l != null ? l : lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			return null;
		}
	}

	public double getLatitude()
	{
		Location l = GetLocation();
		return l == null ? 0 : l.getLatitude();
	}

	public double getLongitude()
	{
		Location l = GetLocation();
		return l == null ? 0 : l.getLongitude();
	}
}
