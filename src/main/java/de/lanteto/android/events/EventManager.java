/*
 * Requests event tiles for the locator's current place and hands the result to whichever target
 * the caller registered: a list of quick search page fragments or, without one, a tiles adapter. A
 * public requestEventTiles stores the activity, locator and target, then the private one runs only
 * if updateNeeded sees a change in the locator's active state or address id since the previous
 * call. On a change it resets the targets, cancels any running query and builds one
 * EventTileSearch for four event types. The query's callbacks pass the parsed tiles, or null on
 * failure, back to the targets.
 */
package de.lanteto.android.events;

import android.app.Activity;

import de.lanteto.android.location.Locator;
import de.lanteto.android.net.SearchQuery;
import de.lanteto.android.quicksearch.QuickSearchPageFragment;
import de.lanteto.android.search.BaseSearch;
import de.lanteto.android.search.SearchPreparer;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventManager {
    public static final String EVENT_TYPE_STAGE = "Bühne";
    public static final String EVENT_TYPE_PARTY = "Party";
    public static final String EVENT_TYPE_CINEMA = "Kino";
    public static final String EVENT_TYPE_MUSIK = "Musik";
    private Activity mActivity;
    private Locator mLocator;
    private boolean mLastLocatorActiveState;
    private String mLastLocatorAddressId;
    private List<QuickSearchPageFragment> mQuickSearchPageFragements;
    /**
     * Tiles of the latest response. The list is cleared at each new request, filled in the query
     * callback, and handed to the targets as the same list object.
     */
    private ArrayList<EventTile> mEventTiles = new ArrayList<EventTile>();
    private EventTilesAdapter mEventTilesAdapter;
    private static final String LOG_TAG = EventManager.class.getSimpleName();
    /**
     * Kept so that a new request can cancel a query that is still running.
     */
    private SearchQuery mEventTileSearchQuery;

    /**
     * @param eventTiles the received tiles, or null on error
     */
    private void onEventTilesReceived(ArrayList<EventTile> eventTiles) {
        // The fragment list takes precedence, and when it is set the adapter is not notified. Each
        // page is cast to EventTilesUpdateListener, so a page must implement it.
        if (mQuickSearchPageFragements != null) {
            for (int i = 0; i < mQuickSearchPageFragements.size(); i++) {
                // A page the pager has not built yet is null.
                if (mQuickSearchPageFragements.get(i) != null)
                    ((EventTilesUpdateListener) mQuickSearchPageFragements.get(i)).doUpdateEventTiles(eventTiles);
            }
        }
        else if (mEventTilesAdapter != null) {
            // Each adapter item receives the complete tile list, or null on error.
            for (int i = 0; i < mEventTilesAdapter.getCount(); i++) {
                mEventTilesAdapter.getItem(i).onEventConfigurationReceived(eventTiles);
            }
        }
    }

    private void requestEventTiles() {
        // Without a change in locator state or address the call does nothing, so repeated requests
        // do not query again.
        if (updateNeeded()) {
            resetEventTiles();
            mEventTiles.clear();

            // Cancelling keeps a late response of the previous query from adding tiles to the list
            // that was just cleared.
            if (mEventTileSearchQuery != null && mEventTileSearchQuery.isAlive()) {
                mEventTileSearchQuery.cancelQuery();
            }

            // An inactive locator needs a usable address id. Null, empty, or a number of 1 or less
            // blocks the request, so "0" and "1" stop it while "42" passes. With an active locator
            // the id is not checked. A non-numeric id makes parseInt throw, which leaves
            // isValidAddress true.
            boolean isValidAddress = true;
            try {
                if (!mLocator.isActive() && (mLocator.getAddressId() == null || mLocator.getAddressId().length() == 0 || Integer.parseInt(mLocator.getAddressId()) <= 1)) {
                    isValidAddress = false;
                }
            }
            catch (NumberFormatException ex) {
                // non-numeric address ids are accepted
            }
            if (isValidAddress) {
                // The type string is "Party,Kino,Bühne,Musik", so a single query covers all four
                // categories.
                final EventTileSearch search = new EventTileSearch(EVENT_TYPE_PARTY + "," + EVENT_TYPE_CINEMA + "," + EVENT_TYPE_STAGE + "," + EVENT_TYPE_MUSIK, Utils.useTabletLayout(mActivity));
                // With an active locator the query starts only from the prepared callback, after
                // SearchPreparer has handled the search. Otherwise the locator's stored location
                // is set directly and the query starts at once.
                if (mLocator.isActive()) {
                    new SearchPreparer(mActivity).prepareSearch(search, mLocator, new SearchPreparer.OnSearchObjectPreparedListener() {
                        @Override
                        public void onSearchObjectPrepared() {
                            startRequestEventTiles(search);
                        }
                    }, null);
                }
                else {
                    search.setLocation(mLocator.getLocation());
                    startRequestEventTiles(search);
                }
            }
            
        }
    }

    private void resetEventTiles() {
        if (mQuickSearchPageFragements != null) {
            for (int i = 0; i < mQuickSearchPageFragements.size(); i++) {
                if (mQuickSearchPageFragements.get(i) != null)
                    ((EventTilesUpdateListener) mQuickSearchPageFragements.get(i)).resetEventTiles();
            }
        }
        else if (mEventTilesAdapter != null) {
            for (int i = 0; i < mEventTilesAdapter.getCount(); i++) {
                mEventTilesAdapter.getItem(i).reset(false);
            }
        }
    }

    private void startRequestEventTiles(final EventTileSearch search) {
        mEventTileSearchQuery = new SearchQuery(mActivity, search);
        mEventTileSearchQuery.setOnSearchQueryFinishedListener(new SearchQuery.OnSearchQueryFinishedListener() {
            @Override
            public void onSearchQueryFinished(BaseSearch search, JSONObject response) {
                LogWrapper.d(LOG_TAG, "response: " + response);
                // A response carrying an "error" key is passed on as null, the same as a query
                // error.
                if (response.has("error")) {
                    onEventTilesReceived(null);
                }
                else {
                    JSONArray responseArray = response.optJSONArray("eventTiles");

                    // Each element of "eventTiles" becomes one EventTile bound to this search,
                    // from which the tile reads its location and coordinates.
                    for (int i = 0; i < responseArray.length(); i++) {
                        mEventTiles.add(new EventTile(search, responseArray.optJSONObject(i)));
                    }
                    onEventTilesReceived(mEventTiles);
                }
            }

            @Override
            public void onSearchQueryError(BaseSearch search, int code) {
                // Forget the stored state so the next call requests the tiles again.
                mLastLocatorAddressId = null;
                // Storing the opposite of the current state makes the next updateNeeded return
                // true, so a failed query is repeated on the next request.
                mLastLocatorActiveState = !mLocator.isActive();
                onEventTilesReceived(null);
            }
        });
        mEventTileSearchQuery.start();
    }

    /**
     * @return true if the locator state or the selected address changed since
     *         the last call
     */
    private boolean updateNeeded() {
        boolean bReturnValue = false;

        // With no locator an update is reported, and no state is stored.
        if (mLocator == null) {
            return true;
        }

        // A switch between active and inactive always triggers an update. The address id is
        // compared only while the locator is inactive, so with an active locator a changed id
        // alone does not trigger one.
        if (mLastLocatorActiveState != mLocator.isActive()) {
            bReturnValue = true;
        }

        else if (!mLocator.isActive() && (mLastLocatorAddressId == null || !mLastLocatorAddressId.equals(mLocator.getAddressId()))) {
            LogWrapper.d(LOG_TAG, "EventManager::updateNeeded() reason: !mLastLocatorAddressId.equals(mLastLocatorAddressId)");
            bReturnValue = true;
        }

        // Both values are stored on every call, so each change triggers one update. The first call
        // with an inactive locator counts as a change, since no id is stored yet.
        mLastLocatorAddressId = mLocator.getAddressId();
        mLastLocatorActiveState = mLocator.isActive();
        return bReturnValue;
    }

    public void requestEventTiles(Activity activity, Locator locator, EventTilesAdapter adapter) {
        mActivity = activity;
        mLocator = locator;
        // The fragment list field is not cleared here, so a fragment list registered by an earlier
        // call still takes precedence over this adapter.
        mEventTilesAdapter = adapter;

        requestEventTiles();
    }

    public void requestEventTiles(Activity activity, Locator locator, List<QuickSearchPageFragment> quickSearchPageFragments) {
        mActivity = activity;
        mLocator = locator;
        // Each page receives its updates through EventTilesUpdateListener.
        mQuickSearchPageFragements = quickSearchPageFragments;

        requestEventTiles();
    }
}
