package de.lanteto.android.domain;

import de.lanteto.android.activities.resultlist.MapDataResultList;
import de.lanteto.android.utils.LogWrapper;

/**
 * Just a container which contains the result of a search request. It's used temporary for view map and result list
 * view
 * 
 */
public class MapContent {
    private static final String LOG_TAG = "MapContent";

    /**
     * A single static slot shared process-wide. Each set replaces the previous list, and nothing
     * survives the process being restarted.
     */
    private static MapDataResultList mMapDataResultList;

    public static final MapDataResultList getResultListMapContent() {
        LogWrapper.d(LOG_TAG, "getResultListMapContent: " + mMapDataResultList);
        return mMapDataResultList;
    }

    public static final void setResultListMapData(MapDataResultList mapDataResultList) {
        LogWrapper.d(LOG_TAG, "setResultListMapData: " + mapDataResultList);
        MapContent.mMapDataResultList = mapDataResultList;
    }
}
