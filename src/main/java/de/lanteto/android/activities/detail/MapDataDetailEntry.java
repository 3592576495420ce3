/*
 * Serializable holder that pairs a search result item with its dynamic map info and a geo point
 * taken from the map's center. The geo point is built once in the constructor and never
 * recomputed, so later changes to the map info's center are not reflected in it.
 */
package de.lanteto.android.activities.detail;

import de.lanteto.android.domain.GeoPointData;
import de.lanteto.android.domain.SearchResultDynamicMapInfo;
import de.lanteto.android.result.SearchResultItem;

import java.io.Serializable;

public class MapDataDetailEntry implements Serializable
{
	public static final long serialVersionUID = -7648755693413610711L;

	private SearchResultItem mSearchResultItem;
	private SearchResultDynamicMapInfo mMapInfo;
	private GeoPointData mGeoPointData;
	
	public MapDataDetailEntry(SearchResultItem searchResultItem, SearchResultDynamicMapInfo mapInfo)
	{
		mSearchResultItem = searchResultItem;
		mMapInfo = mapInfo;

		// mapInfo must not be null, because its center coordinates are read here during
		// construction.
		generateGeoPoints();
	}

	private void generateGeoPoints()
	{
		double latitude = mMapInfo.mCenterLatitude;
		double longitude = mMapInfo.mCenterLongitude;
		
		mGeoPointData = new GeoPointData(latitude, longitude);
	}

	public SearchResultItem getEntry()
	{
		return mSearchResultItem;
	}
	
	public final GeoPointData getGeoPointData(){
		return mGeoPointData;
	}

	public final SearchResultDynamicMapInfo getMapInfo(){
		return mMapInfo;
	}
}
