package de.lanteto.android.utils;

import android.location.Location;

import com.google.android.maps.GeoPoint;

import de.lanteto.android.activities.resultlist.MapDataResultList;
import de.lanteto.android.views.ExtendedMapView;

/**
 * Class offers all helper methods for map like set automatically the zoom level and center of the map. This methods
 * can be needed in several android-views and for different entries (a single Location or a MapDataResultList).
 */
public class MapUtils {

	private final static String LOG_TAG = MapUtils.class.getSimpleName();

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * Method takes two locations to calculate the distance between them and to calculate the center of this two
	 * locations. After this it will set the center of the map and the appropriate zoom level to show all locations on
	 * the map.
	 * 
	 * @param pLocMin
	 * @param pLocMax
	 * @param pMap
	 */
	private final static void calculateDistanceAndZoom(Location pLocMin, Location pLocMax, ExtendedMapView pMap) {

		// Expects pLocMin to hold the smallest and pLocMax the largest latitude and longitude of
		// the box.
		LogWrapper.d(LOG_TAG, "long min: " + pLocMin.getLongitude() + " max: " + pLocMax.getLongitude()
				+ " lat min: " + pLocMin.getLatitude() + " max: " + pLocMax.getLatitude());
		// Calculate the average longitude and latitude to find the center
		double avgLat = pLocMin.getLatitude() + (pLocMax.getLatitude() - pLocMin.getLatitude()) / 2.0;
		double avgLon = pLocMin.getLongitude() + (pLocMax.getLongitude() - pLocMin.getLongitude()) / 2.0;

		// Distances on x and y axes in meters
		float[] diffX = new float[1];
		float[] diffY = new float[1];
		// Width is measured along the lowest latitude and height along the lowest longitude, each
		// from the min corner.
		Location.distanceBetween(pLocMin.getLatitude(), pLocMin.getLongitude(), pLocMin.getLatitude(),
				pLocMax.getLongitude(), diffX);
		Location.distanceBetween(pLocMin.getLatitude(), pLocMin.getLongitude(), pLocMax.getLatitude(),
				pLocMin.getLongitude(), diffY);

		// The map's metres per pixel hold at the equator; away from it the projection stretches ground
		// distances by 1 / cos(latitude).
		double stretch = Math.cos(Math.toRadians(avgLat));

		// Set zoom and center of the map, GeoPoint needs latitude and longitude in microdegrees
		pMap.getController().setZoom(calculateZoomLevel(pMap, (float) (diffX[0] / stretch), (float) (diffY[0] / stretch)));
		// GeoPoint takes microdegrees and the cast truncates, so 52.5200005 becomes 52520000.
		pMap.getController().setCenter(new GeoPoint((int) (avgLat * 1E6), (int) (avgLon * 1E6)));

		return;
	}

	/**
	 * Calculates the best zoom level for the bounding box containing all map data points.
	 * 
	 * @param pMap
	 * @param pDistanceX
	 * @param pDistanceY
	 * @return int
	 */
	private static final int calculateZoomLevel(ExtendedMapView pMap, float pDistanceX, float pDistanceY) {

		// Both counters start at 0 and are lowered by one after their loops, so each result lands
		// between 1 and 21.
		int tmpZoomLevelX = 0;
		int tmpZoomLevelY = 0;

		// only 80 percent of the map size is used
		double tmpMapWidth = 0.8 * pMap.getMapWidth();
		double tmpMapHeight = 0.8 * pMap.getMapHeight();

		LogWrapper.d(LOG_TAG, "width and height of the map: " + tmpMapWidth + "x" + tmpMapHeight);

		// divisor is dependent on the zoom factor -> zoom level "zero" is 256
		double divisor = 256;

		// meters per pixel: the circumference of the world through the equator, depending on the given zoom-factor
		double zoomCircumference = 4.0075004E07 / divisor;

		// add a margin of 20 percent to the distance
		double dynamicDistance = pDistanceX * 1.2;

		LogWrapper.d(LOG_TAG, "distance needed on x axis: " + dynamicDistance);

		// calculate the needed zoom level to display this distance
		while (zoomCircumference * tmpMapWidth > dynamicDistance) {
			// Each halving is one zoom step. Example: 384 usable pixels and 12000 m needed stop
			// after 13 halvings (about 7338 m across, too narrow), the counter reaches 13 and the
			// level becomes 12 (about 14676 m across).
			zoomCircumference /= 2;
			tmpZoomLevelX++;
		}

		// ensure, that the zoom level is beween 1 and 21
		if (tmpZoomLevelX - 1 > 21) {
			// A zero distance keeps halving until the value underflows to 0, which ends clamped at
			// 21.
			tmpZoomLevelX = 21;
		} else if (tmpZoomLevelX - 1 <= 0) {
			// A map with no size yet has width 0, so the loop never runs and the level is 1.
			tmpZoomLevelX = 1;
		} else {
			tmpZoomLevelX--;
		}

		// calculate the same for the y axis values
		divisor = 256;
		zoomCircumference = 4.0075004E07 / divisor;

		// add a margin of 20 percent to the distance
		dynamicDistance = pDistanceY * 1.2;

		LogWrapper.d(LOG_TAG, "distance needed on y axis: " + dynamicDistance);

		// calculate the needed zoom level to display this distance
		while (zoomCircumference * tmpMapHeight > dynamicDistance) {
			zoomCircumference /= 2;
			tmpZoomLevelY++;
		}

		// ensure, that the zoom level is beween 1 and 21
		if (tmpZoomLevelY - 1 > 21) {
			tmpZoomLevelY = 21;
		} else if (tmpZoomLevelY - 1 <= 0) {
			tmpZoomLevelY = 1;
		} else {
			tmpZoomLevelY--;
		}

		// The smaller level is the wider view, so both axes fit on the map.
		LogWrapper.d(LOG_TAG, "zoom level x: " + tmpZoomLevelX + " zoomlevel y: " + tmpZoomLevelY);

		// finally, return the smaller zoom level of both
		return Math.min(tmpZoomLevelX, tmpZoomLevelY);
	}

	/**
	 * Sets the map center and auto zoom automatically dependent on the location and also current Location if available.
	 * 
	 * @param pLocation
	 * @param pMap
	 * @param currentPosition
	 */
	public final static void setMapCenterAndAutoZoom(Location pLocation, ExtendedMapView pMap, Location currentPosition) {

		// A null location leaves the map untouched. Without a current position the box is a single
		// point, both distances are 0, and a laid-out map ends at level 21.
		if (pLocation == null) {
			return;
		}

		// find the lowest and highest longitude and latitude
		double tmpLocationMin = pLocation.getLongitude();
		double tmpLocationMax = pLocation.getLongitude();
		double tmpLatMin = pLocation.getLatitude();
		double tmpLatMax = pLocation.getLatitude();

		// When given, the current position widens the box so it stays visible too.
		if (currentPosition != null) {
			LogWrapper.d(LOG_TAG, "current position set");
			tmpLocationMin = Math.min(tmpLocationMin, currentPosition.getLongitude());
			tmpLocationMax = Math.max(tmpLocationMax, currentPosition.getLongitude());
			tmpLatMin = Math.min(tmpLatMin, currentPosition.getLatitude());
			tmpLatMax = Math.max(tmpLatMax, currentPosition.getLatitude());
		}

		// tmpLocMax should be the highest, tmpLocMin the lowest point
		Location tmpLocMax = new Location("doesn't matter");
		// The provider names are arbitrary; these Locations only carry coordinates.
		tmpLocMax.setLongitude(tmpLocationMax);
		tmpLocMax.setLatitude(tmpLatMax);

		Location tmpLocMin = new Location("could be anything");
		tmpLocMin.setLongitude(tmpLocationMin);
		tmpLocMin.setLatitude(tmpLatMin);

		// Now we have in tmpLocMax the data with the highest longitude and latitude, in tmpLocMin the data with the
		// lowest longitude and latitude. Now calculate the average longitude and latitude to find the center
		MapUtils.calculateDistanceAndZoom(tmpLocMin, tmpLocMax, pMap);
	}

	/**
	 * Sets the map center and zoom level automatically dependent on the items which are being passed in a resultlist
	 * and also the current Location if available.
	 * 
	 * @param pResultList
	 * @param pMap
	 * @param currentPosition
	 */
	public final static void setMapCenterAndAutoZoom(MapDataResultList pResultList, ExtendedMapView pMap,
			Location currentPosition) {
		// A null or empty list leaves the map unchanged. Entry 0 seeds the bounds, so the loop
		// starts at 1.
		if (pResultList == null || pResultList.getNumEntries() == 0) {
			return;
		}

		// find the lowest and highest longitude and latitude
		double tmpLocationMin = pResultList.getGeoPointData(0).getDoubleLongitude();
		double tmpLocationMax = pResultList.getGeoPointData(0).getDoubleLongitude();
		double tmpLatMin = pResultList.getGeoPointData(0).getDoubleLatitude();
		double tmpLatMax = pResultList.getGeoPointData(0).getDoubleLatitude();

		for (int i = 1; i < pResultList.getNumEntries(); i++) {
			tmpLocationMin = Math.min(tmpLocationMin, pResultList.getGeoPointData(i).getDoubleLongitude());
			tmpLocationMax = Math.max(tmpLocationMax, pResultList.getGeoPointData(i).getDoubleLongitude());
			tmpLatMin = Math.min(tmpLatMin, pResultList.getGeoPointData(i).getDoubleLatitude());
			tmpLatMax = Math.max(tmpLatMax, pResultList.getGeoPointData(i).getDoubleLatitude());
		}

		if (currentPosition != null) {
			LogWrapper.d(LOG_TAG, "current position set");
			tmpLocationMin = Math.min(tmpLocationMin, currentPosition.getLongitude());
			tmpLocationMax = Math.max(tmpLocationMax, currentPosition.getLongitude());
			tmpLatMin = Math.min(tmpLatMin, currentPosition.getLatitude());
			tmpLatMax = Math.max(tmpLatMax, currentPosition.getLatitude());
		}

		// tmpLocMax should be the highest, tmpLocMin the lowest point
		Location tmpLocMax = new Location("doesn't matter");
		tmpLocMax.setLongitude(tmpLocationMax);
		tmpLocMax.setLatitude(tmpLatMax);

		Location tmpLocMin = new Location("could be anything");
		tmpLocMin.setLongitude(tmpLocationMin);
		tmpLocMin.setLatitude(tmpLatMin);

		// Now we have in tmpLocMax the data with the highest longitude and latitude, in tmpLocMin the data with the
		// lowest longitude and latitude
		MapUtils.calculateDistanceAndZoom(tmpLocMin, tmpLocMax, pMap);
	}
}
