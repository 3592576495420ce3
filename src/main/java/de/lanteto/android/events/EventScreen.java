/*
 * Builds the events page of the main screen: a title bar, a location bar whose city field opens
 * the location picker, and a grid of event tiles backed by the items read from the assets. When a
 * tile is clicked, it starts a search result activity with an event search, or with a fallback
 * search by term when the tile has no events. If neither a location nor coordinates are known, it
 * opens the location picker instead. When page index 2 is shown, through a content change or
 * onResume, the locator's text is refreshed and EventManager is asked for tiles.
 */
package de.lanteto.android.events;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lanteto.android.Lanteto;
import de.lanteto.android.OnConfigurationChangedListener;
import de.lanteto.android.R;
import de.lanteto.android.activities.base.OnActivityResultListener;
import de.lanteto.android.activities.searchresult._SearchResultActivity;
import de.lanteto.android.customizer.Customizer;
import de.lanteto.android.location.LocationActivity;
import de.lanteto.android.location.LocationHelper;
import de.lanteto.android.location.Locator;
import de.lanteto.android.mainscreen.MainScreenContentChangedListener;
import de.lanteto.android.search.BaseSearch;
import de.lanteto.android.widget.AspectRatioGridView;

public class EventScreen implements MainScreenContentChangedListener, OnActivityResultListener {
    private static final String LOG_TAG = EventScreen.class.getSimpleName();
    private Lanteto mLanteto;
    private ViewGroup mTitleBar;
    private ViewGroup mFeatureLayout;
    private Locator mLocator;
    private EditText mNonFocusableCityEditText;
    private EventItemManager mEventTilesManager;
    private AspectRatioGridView mAspectRatioGridView;
    private EventManager mEventManager;

    public EventScreen(Lanteto app) {
        mLanteto = app;

        initTitleBarLayout();
        initFeatureBarLayout();

        // Load the event items from the assets.
        mEventTilesManager = new EventItemManager(mLanteto);

        mLanteto.addOnActivityResultListener(this);

        mAspectRatioGridView = (AspectRatioGridView) mLanteto.findViewById(R.id.gvEvents);
        mAspectRatioGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only EventTileView cells react to clicks; other views in the grid are ignored.
                if (view instanceof EventTileView) {
                    EventTileView clickedItem = ((EventTileView) view);
                    // A tile has no usable place when its location is missing or has an empty
                    // address id and both coordinates are exactly 0.0. In that case the picker
                    // opens instead of a search. A null location with nonzero coordinates still
                    // searches by coordinates.
                    if (clickedItem.getLocation() == null || (clickedItem.getLocation() != null && clickedItem.getLocation().mAddressId.length() == 0)) {
                        if (clickedItem.getLongitude() == 0.0 && clickedItem.getLatitude() == 0.0) {
                            openLocationActivity();
                            return;
                        }
                    }
                    BaseSearch search;
                    // hasEvents decides between a search by event type and a fallback search that
                    // uses the item's configured search term.
                    if (clickedItem.hasEvents()) {
                        search = new EventSearch(clickedItem.getEventItem().getEventType(), clickedItem.getLocation(), clickedItem.getLongitude(), clickedItem.getLatitude());
                    }
                    else {
                        search = new EventFallbackSearch(clickedItem.getEventItem().getSearchTerm(), clickedItem.getLocation(), clickedItem.getLongitude(), clickedItem.getLatitude());
                    }
                    Intent i = new Intent(mLanteto, _SearchResultActivity.class);
                    // The search is stored under the simple class name of BaseSearch as the extra
                    // key.
                    i.putExtra(BaseSearch.class.getSimpleName(), search);
                    mLanteto.startActivity(i);
                }
            }
        });

        mAspectRatioGridView.setOnConfigurationChangedListener(new OnConfigurationChangedListener() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                // Works out the column count again from the current orientation after a
                // configuration change.
                determineNumberOfColumns(mLanteto.getResources().getConfiguration().orientation);
                mAspectRatioGridView.invalidate();
            }
        });

        determineNumberOfColumns(mLanteto.getResources().getConfiguration().orientation);

        EventTilesAdapter adapter = new EventTilesAdapter(mLanteto, mEventTilesManager.getItems());
        mAspectRatioGridView.setAdapter(adapter);

        mEventManager = new EventManager();
    }

    private void determineNumberOfColumns(int orientation) {
        // Landscape gives 4 columns; every other orientation keeps 2.
        int numColumns = 2;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            numColumns = 4;
        }

        mAspectRatioGridView.setNumColumns(numColumns);
    }

    private void initFeatureBarLayout() {
        mFeatureLayout = (ViewGroup) View.inflate(mLanteto, R.layout.event_screen_location, null);

        mNonFocusableCityEditText = (EditText) mFeatureLayout.findViewById(R.id.eventScreenLocationTextView);
        mNonFocusableCityEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLocationActivity();
            }
        });

        mLocator = new Locator(mLanteto);
        // The locator starts active only when LocationHelper reports that location is enabled.
        if (LocationHelper.getInstance(mLanteto).isLocationEnabled()) {
            mLocator.setActive(true);
        }
        else {
            mLocator.setActive(false);
        }
        // Connecting the city field to the locator lets updateConnectedTextViewItems refresh its
        // text later.
        mLocator.addEditText(mNonFocusableCityEditText, mLanteto.getString(R.string.currentLocationHint), "address", false, true, false);
    }

    private void initTitleBarLayout() {
        mTitleBar = (RelativeLayout) View.inflate(mLanteto, Customizer.getTitleBarLayout(mLanteto), null);

        TextView title = (TextView) mTitleBar.findViewById(R.id.TitleText);
        title.setText("Events");

        View titleLogo = mTitleBar.findViewById(R.id.TitleLogo);
        titleLogo.setVisibility(View.GONE);
    }

    private void openLocationActivity() {
        Intent intent = new Intent();
        intent.setClass(mLanteto, LocationActivity.class);
        // The request code is 0. onActivityResultReceived returns false for every result, so this
        // screen does not handle the picker's result itself.
        mLanteto.startActivityForResult(intent, 0);
    }

    @Override
    public View getFeatureBarContent(Context context) {
        return mFeatureLayout;
    }

    @Override
    public View getTitleBarContent(Context context) {
        return mTitleBar;

    }

    @Override
    public boolean onActivityResultReceived(int requestCode, int resultCode, Intent data) {
        // no need on this screen
        return false;
    }

    @Override
    public void onMainScreenContentChanged(int changeType, int screenIndex) {
        // Only screen index 2 triggers a refresh, and onResume checks the same index.
        if (screenIndex == 2) {
            mLocator.updateConnectedTextViewItems(null);
            requestEventsAvailable();
        }
    }

    @Override
    public boolean showContentDivider() {
        return true;
    }

    public void onResume() {
        if (mLanteto.getCurrentScreenIndex() == 2) {
            mLocator.updateConnectedTextViewItems(null);
            requestEventsAvailable();
        }
    }

    public void requestEventsAvailable() {
        // The cast relies on the constructor having set an EventTilesAdapter on the grid.
        // EventManager skips the query unless the locator's state or address changed since the
        // last call.
        mEventManager.requestEventTiles(mLanteto, mLocator, (EventTilesAdapter)mAspectRatioGridView.getAdapter());
    }
}
