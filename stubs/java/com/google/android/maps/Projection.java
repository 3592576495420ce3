/* Stand-in for Google Maps v1 (com.google.android.maps.Projection): converts positions to screen
 * pixels of a MapView with the Web-Mercator projection, 256 * 2^(zoom - 1) pixels around the world
 * (as in Maps v1, the equator is 256 pixels long at zoom level 1),
 * the map's centre in the middle of the view. It reads the map's centre and zoom at each call.
 * Not the real library. */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

    /** Latitudes past this cannot be shown by Web-Mercator; they are clamped to it. */
    private static final double MAX_LATITUDE = 85.05112878;

    private final MapView mMapView;

    Projection(MapView mapView) {
        mMapView = mapView;
    }

    /**
     * Puts the view pixel of the point into out, or into a new Point when out is null, and
     * returns it.
     */
    public Point toPixels(GeoPoint in, Point out) {
        if (out == null) {
            out = new Point();
        }
        int zoom = mMapView.getZoomLevel();
        GeoPoint center = mMapView.getMapCenter();
        double x = worldX(in.getLongitudeE6(), zoom) - worldX(center.getLongitudeE6(), zoom);
        double y = worldY(in.getLatitudeE6(), zoom) - worldY(center.getLatitudeE6(), zoom);
        out.x = (int) Math.round(x + mMapView.getWidth() / 2.0);
        out.y = (int) Math.round(y + mMapView.getHeight() / 2.0);
        return out;
    }

    /** Pixels around the world at this zoom level. */
    static double worldSize(int zoom) {
        return 256.0 * Math.pow(2, zoom - 1);
    }

    /** World pixel x of a longitude, 0 at 180 degrees west. */
    static double worldX(int longitudeE6, int zoom) {
        return (longitudeE6 / 1E6 + 180.0) / 360.0 * worldSize(zoom);
    }

    /** World pixel y of a latitude, 0 at the northern edge. */
    static double worldY(int latitudeE6, int zoom) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitudeE6 / 1E6));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
    }

    /** The position at world pixel (x, y); x wraps around the world, y is clamped to it. */
    static GeoPoint fromWorld(double x, double y, int zoom) {
        double size = worldSize(zoom);
        x = ((x % size) + size) % size;
        y = Math.max(0, Math.min(size, y));
        double lon = x / size * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
    }
}
