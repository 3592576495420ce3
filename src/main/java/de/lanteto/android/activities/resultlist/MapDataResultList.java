/*
 * Collects up to 40 search results that carry a usable map position and keeps, for each kept
 * result, a GeoPointData at the same index, so getEntry(i) and getGeoPointData(i) describe the
 * same marker. The public constructor filters the input list and then derives the points from what
 * it kept. An instance built from a Parcel instead restores both lists exactly as writeToParcel
 * wrote them. Entry and traffic items give their position as geo.x and geo.y, while event location
 * items give it through WGS84 latitude and longitude getters.
 */
package de.lanteto.android.activities.resultlist;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.domain.GeoPointData;
import de.lanteto.android.events.SearchResultEventLocationItem;
import de.lanteto.android.result.SearchResultDataItem;
import de.lanteto.android.result.SearchResultItem;
import de.lanteto.android.result.SearchResultTrafficItem;
import de.lanteto.android.utils.LogWrapper;

import java.util.ArrayList;
import java.util.List;

public class MapDataResultList implements Parcelable {

    /**
     * Required by Parcelable; rebuilds an instance through the private Parcel constructor.
     */
    public static final Parcelable.Creator<MapDataResultList> CREATOR = new Parcelable.Creator<MapDataResultList>() {

        public MapDataResultList createFromParcel(Parcel in) {
            MapDataResultList k = new MapDataResultList(in);
            return k;
        }

        public MapDataResultList[] newArray(int size) {
            return new MapDataResultList[size];
        }
    };
    private static final String LOG_TAG = MapDataResultList.class.getSimpleName();
    /**
     * Results placed on the map, kept in input order.
     */
    private ArrayList<SearchResultItem> mEntries;
    /**
     * Initialized here so an instance built from a Parcel still holds an empty list when the
     * parcel reports no points; otherwise it holds one point per entry, in entry order.
     */
    private ArrayList<GeoPointData> mGeoPointData = new ArrayList<GeoPointData>();

    /**
     * Constructor. Creates a map result list from the items that have a position.
     * 
     * @param resultList
     *            the search result items
     */
    public MapDataResultList(List<SearchResultItem> resultList) {
        mEntries = new ArrayList<SearchResultItem>();
        // Counts accepted items only, so rejected and unknown-type items do not use up the 40
        // slots, and the loop stops as soon as 40 are accepted.
        int differentValueCount = 0;

        // at most 40 entries are put on the map
        for (int i = 0; i < resultList.size() && differentValueCount < 40; i++) {
            SearchResultItem item = resultList.get(i);
            {
                LogWrapper.d(LOG_TAG, "type: " + item.getItemType());
            }

            switch (item.getItemType()) {
                case 0:
                    LogWrapper.d(LOG_TAG, "SEARCH_RESULT_ITEM_ENTRY");
                    // An entry is kept only when its address and geo are present, both coordinates
                    // are non-zero and the address is marked visible; a zero coordinate counts as
                    // no position.
                    if (((SearchResultDataItem) item).address != null && ((SearchResultDataItem) item).address.geo != null
                            && ((SearchResultDataItem) item).address.geo.x != 0f && ((SearchResultDataItem) item).address.geo.y != 0f
                            && ((SearchResultDataItem) item).isAddressVisible) {
                        mEntries.add(item);
                        differentValueCount++;
                    }
                    break;
                case 5:
                    LogWrapper.d(LOG_TAG, "SEARCH_RESULT_ITEM_TRAFFIC");
                    // Traffic items use location1 and are kept when both of its coordinates are
                    // non-zero.
                    if (((SearchResultTrafficItem) item).location1 != null && ((SearchResultTrafficItem) item).location1.geo != null
                            && ((SearchResultTrafficItem) item).location1.geo.x != 0f && ((SearchResultTrafficItem) item).location1.geo.y != 0f) {
                        mEntries.add(item);
                        differentValueCount++;
                    }
                    break;
                case 4:
                    LogWrapper.d(LOG_TAG, "SEARCH_RESULT_ITEM_EVENT_LOCATION");
                    // Event locations need a strictly positive latitude and longitude, so a point
                    // with a negative or zero coordinate is skipped.
                    if (((SearchResultEventLocationItem) item).getLatitudeWGS84() > 0
                            && ((SearchResultEventLocationItem) item).getLongitudeWGS84() > 0) {
                        mEntries.add(item);
                        differentValueCount++;
                    }
                    break;
                default:
                    break;
            }
        }

        // Must run after filtering, because the points are built from mEntries and rely on the
        // checks above for non-null positions.
        generateGeoPoints();
    }

    private MapDataResultList(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Appends one point per entry, in mEntries order; y is passed before x, matching the
     * latitude-then-longitude order of the event location case.
     */
    private void generateGeoPoints() {
        for (int i = 0; i < mEntries.size(); i++) {
            SearchResultItem item = mEntries.get(i);
            switch (item.getItemType()) {
                case 0:
                    mGeoPointData.add(new GeoPointData(((SearchResultDataItem) item).address.geo.y,
                            ((SearchResultDataItem) item).address.geo.x));
                    break;
                case 5:
                    mGeoPointData.add(new GeoPointData(((SearchResultTrafficItem) item).location1.geo.y,
                            ((SearchResultTrafficItem) item).location1.geo.x));
                    break;
                case 4:
                    mGeoPointData.add(new GeoPointData(((SearchResultEventLocationItem) item).getLatitudeWGS84(),
                            ((SearchResultEventLocationItem) item).getLongitudeWGS84()));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads in the order writeToParcel writes: entry count then entries, point count then points;
     * a count of 0 means no list follows and that list stays empty.
     */
    private void readFromParcel(Parcel in) {

        mEntries = new ArrayList<SearchResultItem>();
        if (in.readInt() > 0) {
            in.readTypedList(mEntries, SearchResultItem.CREATOR);
        }

        if (in.readInt() > 0) {
            mGeoPointData = new ArrayList<GeoPointData>();
            in.readTypedList(mGeoPointData, GeoPointData.CREATOR);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Throws IndexOutOfBoundsException outside 0 to getNumEntries() - 1.
     */
    public final SearchResultItem getEntry(int position) {
        return mEntries.get(position);
    }

    public final GeoPointData getGeoPointData(int position) {
        GeoPointData data = null;

        // A position past the end yields null instead of an exception; a negative position still
        // throws from the list.
        if (position < mGeoPointData.size()) {
            data = mGeoPointData.get(position);
        }

        return data;
    }

    public final int getNumEntries() {
        return mEntries.size();
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A size prefix of 0 stands for both null and empty, so a round trip turns a null list
        // into an empty one.
        if (mEntries != null && mEntries.size() > 0) {
            dest.writeInt(mEntries.size());
            dest.writeTypedList(mEntries);
        } else {
            dest.writeInt(0);
        }

        if (mGeoPointData != null && mGeoPointData.size() > 0) {
            dest.writeInt(mGeoPointData.size());
            dest.writeTypedList(mGeoPointData);
        } else {
            dest.writeInt(0);
        }
    }
}
