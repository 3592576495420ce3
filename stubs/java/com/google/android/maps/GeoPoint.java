/* Stand-in for Google Maps v1 (com.google.android.maps.GeoPoint): an immutable position in
 * microdegrees (degrees * 1E6). Not the real library. */
package com.google.android.maps;

public class GeoPoint {

    private final int mLatitudeE6;
    private final int mLongitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        mLatitudeE6 = latitudeE6;
        mLongitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return mLatitudeE6;
    }

    public int getLongitudeE6() {
        return mLongitudeE6;
    }
}
