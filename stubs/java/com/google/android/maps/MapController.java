/* Stand-in for Google Maps v1 (com.google.android.maps.MapController): moves a MapView's centre
 * and zoom level and redraws it. Not the real library. */
package com.google.android.maps;

public class MapController {

    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    /**
     * Sets the zoom level, kept between 1 and 21, and returns the level set.
     */
    public int setZoom(int zoomLevel) {
        mMapView.setZoomLevel(zoomLevel);
        return mMapView.getZoomLevel();
    }

    public void setCenter(GeoPoint point) {
        mMapView.setMapCenter(point);
    }

    /**
     * Moves the visible area by x pixels to the right and y pixels down, so what is shown moves
     * the other way.
     */
    public void scrollBy(int x, int y) {
        int zoom = mMapView.getZoomLevel();
        GeoPoint center = mMapView.getMapCenter();
        double worldX = Projection.worldX(center.getLongitudeE6(), zoom) + x;
        double worldY = Projection.worldY(center.getLatitudeE6(), zoom) + y;
        mMapView.setMapCenter(Projection.fromWorld(worldX, worldY, zoom));
    }
}
