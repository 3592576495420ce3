/* Stand-in for Google Maps v1 (com.google.android.maps.MyLocationOverlay): follows the device
 * position through android.location.LocationManager (GPS and network providers) and draws it on
 * the map as a blue dot inside its accuracy circle. Not the real library. */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class MyLocationOverlay extends Overlay {

    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
    private static final double EARTH_CIRCUMFERENCE = 40075016.686;

    private final Context mContext;
    private final MapView mMapView;
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAccuracyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Location mLastFix;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public MyLocationOverlay(Context context, MapView mapView) {
        mContext = context;
        mMapView = mapView;
        mDotPaint.setColor(0xFF3377DD);
        mAccuracyPaint.setColor(0x443377DD);
    }

    /**
     * Takes the newest last known fix of the GPS and network providers and asks both for updates,
     * delivered on the main thread. A provider that is missing or not permitted is skipped.
     * Returns true when at least one provider accepted the request.
     */
    public synchronized boolean enableMyLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        boolean enabled = false;
        for (String provider : PROVIDERS) {
            try {
                setFix(manager.getLastKnownLocation(provider));
                manager.requestLocationUpdates(provider, 1000L, 0f, mListener, Looper.getMainLooper());
                enabled = true;
            } catch (SecurityException e) {
                // no permission for this provider
            } catch (IllegalArgumentException e) {
                // no such provider on this device
            }
        }
        return enabled;
    }

    /**
     * Stops the updates. The last fix is kept.
     */
    public synchronized void disableMyLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(mListener);
        }
    }

    /**
     * The newest position known, or null before any.
     */
    public synchronized Location getLastFix() {
        return mLastFix;
    }

    /** Keeps the location unless it is null or older than the one held. */
    private void setFix(Location location) {
        synchronized (this) {
            if (location == null || (mLastFix != null && location.getTime() < mLastFix.getTime())) {
                return;
            }
            mLastFix = location;
        }
        mMapView.postInvalidate();
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        Location fix = getLastFix();
        if (shadow || fix == null) {
            return;
        }
        Point point = mapView.getProjection().toPixels(
                new GeoPoint((int) (fix.getLatitude() * 1E6), (int) (fix.getLongitude() * 1E6)), null);
        if (fix.hasAccuracy()) {
            // metres per pixel at this latitude and zoom level
            double metresPerPixel = EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(fix.getLatitude()))
                    / Projection.worldSize(mapView.getZoomLevel());
            canvas.drawCircle(point.x, point.y, (float) (fix.getAccuracy() / metresPerPixel), mAccuracyPaint);
        }
        canvas.drawCircle(point.x, point.y, 6f, mDotPaint);
    }
}
