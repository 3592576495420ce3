/*
 * Carries the zoom level, map centre and search point for a dynamic map as public fields, with the
 * zoom parsed from a string.
 */
package de.lanteto.android.domain;

import java.io.Serializable;

public class SearchResultDynamicMapInfo implements Serializable {

	public static final long serialVersionUID = -4648755693413610711L;
	public int mZoomLevel;
	public double mCenterLongitude;
	public double mCenterLatitude;
	public double mSearchLongitude;
	public double mSearchLatitude;

	/**
	 * A null or empty zoom leaves mZoomLevel at -1. A non-numeric zoom such as "12a" throws
	 * NumberFormatException.
	 */
	public SearchResultDynamicMapInfo(String zoom, double centerLng,
			double centerLat, double longitude, double latitude) {

		mZoomLevel = -1;
		mCenterLongitude = -1;
		mCenterLatitude = -1;
		mSearchLongitude = -1;
		mSearchLatitude = -1;

		if (zoom != null && zoom.length() > 0) {
			mZoomLevel = Integer.parseInt(zoom);
		}

		mCenterLongitude = centerLng;
		mCenterLatitude = centerLat;
		mSearchLongitude = longitude;
		mSearchLatitude = latitude;

	}

}
