/*
 * Shows a search's results in two switchable views, a list and a map, held by a view flipper whose
 * child index matches CONTENT_LIST (0) and CONTENT_MAP (1). onCreate reads the BaseSearch
 * parcelable from the intent, finds the flipper and builds a custom header with tabs, button
 * panels and sort, response and map-origin buttons. onStart then creates the list and map screen
 * helpers once. changeContent is the single switch point: it sets tab state, swaps button panels,
 * passes the list's current map data to the map screen and flips the view. enableTabs,
 * enableResponseButton, initSortButton and setDetailEntryWasOpenendDuringSession are public entry
 * points, and onDestroy sends a tracking request built from the session flag.
 */
package de.lanteto.android.activities.searchresult;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.activities._ResponseActivity;
import de.lanteto.android.activities.base.BaseMapActivity;
import de.lanteto.android.activities.resultlist.SearchResultActivityResultMapScreen;
import de.lanteto.android.activities.resultlist.SearchResultActivityResultListScreen;
import de.lanteto.android.domain.WebtrendsRequest;
import de.lanteto.android.net.SearchQuery;
import de.lanteto.android.search.BaseSearch;
import de.lanteto.android.search.BusinessSearch;
import de.lanteto.android.search.QuickSearch;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Utils;
import de.lanteto.android.views.CustomTitleBarButton;
import de.lanteto.android.views.CustomTitleBarTab;
import de.lanteto.android.views.MyViewFlipper;
import de.lanteto.android.views.OnLayoutChangeListener;
import de.lanteto.android.views.ToolTipp;

/**
 * Activity that shows results from a previous search
 * 
 */
public class _SearchResultActivity extends BaseMapActivity {

    /** Constant for list content. */
    public static final int CONTENT_LIST = 0;

    /** Constant for map content. */
    public static final int CONTENT_MAP = 1;

    private static final String LOG_TAG = "_SearchResultActivity";

    /**
     * Set through setDetailEntryWasOpenendDuringSession and read in onDestroy to choose the
     * success or no-success tracking action.
     */
    private boolean mDetailEntryWasOpenendDuringSession = false;

    /** Currently active content. */
    private int mCurrentContent = CONTENT_LIST;

    /** Holds a reference to the list button panel. */
    private ViewGroup mButtonPanelList;

    /** Holds a reference to the map button panel. */
    private ViewGroup mButtonPanelMap;

    /**
     * Holds the view of the list screen.
     */
    private View mListScreenRoot;

    /** Holds a reference to the list tab. */
    private CustomTitleBarTab mTabList;

    /** Holds a reference to the map tab. */
    private CustomTitleBarTab mTabMap;

    /** Map for the search result. */
    private SearchResultActivityResultMapScreen mSearchResultActivityResultMapScreen;

    /** Manages the list views. */
    private SearchResultActivityResultListScreen mSearchResultActivityResultListScreen;

    /** View flipper to move between list and map. */
    private MyViewFlipper mViewFlipper;

    /**
     * Read from the intent in onCreate, passed to the response activity, and checked by type in
     * the tooltip and sort-button logic.
     */
    private BaseSearch mSearch;

    /** Tool tipp for response button. */
    private ToolTipp mReponseButtonToolTipp;

    /** Holds a reference to the header layout. */
    private RelativeLayout mHeaderLayout;

    /** Holds a reference to the title header. */
    private TextView mTitleView;

    /** Holds a reference to the header tabs. */
    private ViewGroup mTabs;

    /** Holds a reference to the response button. */
    private CustomTitleBarButton mResponseButton;

    /** Holds a reference to the sort button. */
    private CustomTitleBarButton mSortButton;

    /** Holds a reference to the map origin button. */
    private CustomTitleBarButton mMapOriginButton;

    /**
     * Picks the tablet or phone tab bar layout, wires the tabs and buttons, and installs the
     * header as the title view. It ends with changeContent(CONTENT_LIST) so the list tab and panel
     * start active; at that moment the list and map screens do not exist yet, which is why
     * changeContent checks them for null.
     */
    private void initHeader() {

        if (Utils.useTabletLayout(this)) {
            mHeaderLayout = (RelativeLayout) View.inflate(this,
                    R.layout.search_result_activity_tabbar_tablet, null);
        } else {
            mHeaderLayout = (RelativeLayout) View.inflate(this,
                    R.layout.search_result_activity_tabbar, null);
        }
        mTitleView = (TextView) mHeaderLayout.findViewById(R.id.title);
        mTabs = (ViewGroup) mHeaderLayout.findViewById(R.id.tabBar);

        mTabList = (CustomTitleBarTab) mHeaderLayout.findViewById(R.id.tabList);
        mTabMap = (CustomTitleBarTab) mHeaderLayout.findViewById(R.id.tabMap);

        mTabList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeContent(CONTENT_LIST);
            }
        });

        mTabMap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeContent(CONTENT_MAP);
            }
        });

        mButtonPanelList = (ViewGroup) mHeaderLayout.findViewById(R.id.buttonPanelList);
        mButtonPanelMap = (ViewGroup) mHeaderLayout.findViewById(R.id.buttonPanelMap);

        mSortButton = (CustomTitleBarButton) mHeaderLayout.findViewById(R.id.sortButton);
        // Sort and response buttons start hidden; initSortButton and enableResponseButton reveal
        // them later.
        mSortButton.setVisibility(View.INVISIBLE);

        mResponseButton = (CustomTitleBarButton) mHeaderLayout
                .findViewById(R.id.userResponseButton);
        mResponseButton.setVisibility(View.INVISIBLE);

        mResponseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(_SearchResultActivity.this, _ResponseActivity.class);
                intent.putExtra(BaseSearch.class.getSimpleName(), getSearch());
                startActivity(intent);
            }
        });

        // When the response button moves while its tooltip is showing, the tooltip is shown again
        // so it stays attached to the button's new position.
        mResponseButton.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(int l, int t, int r, int b) {

                if (mReponseButtonToolTipp != null && mReponseButtonToolTipp.isShowing()) {
                    showToolTippOnResponseButton();
                }
            }
        });

        mMapOriginButton = (CustomTitleBarButton) mHeaderLayout
                .findViewById(R.id.mapBackToOriginButton);

        mMapOriginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back to origin.
                mSearchResultActivityResultMapScreen.setMapCenterAndAutoZoom();
            }
        });

        setTitleView(mHeaderLayout);
        changeContent(CONTENT_LIST);
    }

    /**
     * Toggles the list screen's content, then shows the tabs only if the new content has map data
     * with at least one entry; null data or zero entries hide the tabs and bring back the plain
     * title.
     */
    private void onSortButtonPressed() {

        mSearchResultActivityResultListScreen.toggleList();

        boolean enable = false;
        if (mSearchResultActivityResultListScreen.getCurrentContentMapData() != null
                && mSearchResultActivityResultListScreen.getCurrentContentMapData()
                        .getNumEntries() > 0) {
            enable = true;
        }
        enableTabs(enable);
    }

    /**
     * Shows nothing for any search other than a BusinessSearch or QuickSearch. Any earlier tooltip
     * is dismissed before a new one is created, so at most one belongs to this activity at a time.
     */
    private void showToolTippOnResponseButton() {

        if (!(mSearch instanceof BusinessSearch) && !(mSearch instanceof QuickSearch)) {
            return;
        }

        if (mReponseButtonToolTipp != null) {
            mReponseButtonToolTipp.dismiss();
        }

        mReponseButtonToolTipp = new ToolTipp();
        mReponseButtonToolTipp.show(mResponseButton, this.getResources().
        // This text exist only in BusinessSearch and Quicksearch.
                getString(R.string.ResponseButtonToolTippText), "responseButtonToolTippShown");
    }

    /**
     * Only CONTENT_LIST and CONTENT_MAP change tabs and panels; any other index is still stored
     * and passed to the list screen and the flipper. The map gets the list's current map data each
     * time the map is chosen, so it reflects the latest sort toggle.
     */
    public void changeContent(final int index) {

        mCurrentContent = index;

        if (mCurrentContent == CONTENT_LIST) {
            mTabList.setActive(true);
            mTabMap.setActive(false);

            mButtonPanelList.setVisibility(View.VISIBLE);
            mButtonPanelMap.setVisibility(View.INVISIBLE);
        } else if (mCurrentContent == CONTENT_MAP) {

            mTabList.setActive(false);
            mTabMap.setActive(true);

            // Null during the first call from initHeader, since onStart has not created the
            // screens yet.
            if (mSearchResultActivityResultMapScreen != null) {
                mSearchResultActivityResultMapScreen.setMapData(mSearchResultActivityResultListScreen
                        .getCurrentContentMapData());
            }

            mButtonPanelList.setVisibility(View.INVISIBLE);
            mButtonPanelMap.setVisibility(View.VISIBLE);
        }

        if (mSearchResultActivityResultListScreen != null) {
            mSearchResultActivityResultListScreen.onContentChanged(mCurrentContent);
        }

        if (mViewFlipper != null) {
            // The content constant doubles as the flipper's child index, so the list view must be
            // child 0 and the map child 1.
            mViewFlipper.setDisplayedChild(mCurrentContent);
        }
    }

    /**
     * Showing the button also tries to show its tooltip, which the search-type check in
     * showToolTippOnResponseButton may skip.
     */
    public void enableResponseButton(final boolean enable) {

        if (enable) {
            mResponseButton.setVisibility(View.VISIBLE);
            showToolTippOnResponseButton();
        } else {
            mResponseButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Title text and tabs share the same header space, so exactly one of them is visible; GONE
     * also removes the hidden one from layout.
     */
    public void enableTabs(final boolean enable) {

        LogWrapper.d(LOG_TAG, "enableTabs(): " + enable);

        if (enable) {
            mTitleView.setVisibility(View.GONE);
            mTabs.setVisibility(View.VISIBLE);
        } else {
            mTitleView.setVisibility(View.VISIBLE);
            mTabs.setVisibility(View.GONE);
        }
    }

    public View getListScreenRoot() {
        return mListScreenRoot;
    }

    public BaseSearch getSearch() {
        return mSearch;
    }

    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * Hides the button first, then shows it and sets its click handler only when the search type
     * is not 0, 17, 2 or 7, a QuickSearch reports alternative sorting, and the current sort is not
     * "entry.relevance". For example, a type 5 QuickSearch with alternative sorting and a null
     * sort shows the button, while any search sorted by "entry.relevance" keeps it hidden. mSearch
     * must not be null here.
     */
    public void initSortButton(String currentSorting) {

        LogWrapper.d(LOG_TAG, "initSortButton() : sort: " + currentSorting);

        mSortButton.setVisibility(View.INVISIBLE);

        // Search types 0, 17, 2 and 7 offer no alternative sorting.
        if (mSearch.getSearchType() != 0
                && mSearch.getSearchType() != 17
                && mSearch.getSearchType() != 2
                && mSearch.getSearchType() != 7
                && (!(mSearch instanceof QuickSearch) || ((QuickSearch) mSearch)
                        .hasAlternativeSorting())
                && (currentSorting == null || !currentSorting.equals("entry.relevance"))) {
            mSortButton.setVisibility(View.VISIBLE);
            mSortButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onSortButtonPressed();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result_activity);

        if (Utils.useTabletLayout(this)) {
            setBackgroundDrawable(getResources().getDrawable(R.drawable.background_gray_texture));
        }

        Bundle bundle = getIntent().getExtras();

        // Without extras the activity closes and returns before the flipper and header are set up.
        if (bundle != null) {
            mSearch = (BaseSearch) bundle.getParcelable(BaseSearch.class.getSimpleName());
        } else {
            finish();
            return;
        }

        mViewFlipper = (MyViewFlipper) findViewById(R.id.flipper);
        // Kept as the root of the list page so getListScreenRoot can hand it out.
        mListScreenRoot = mViewFlipper.findViewById(R.id.first);

        initHeader();
    }

    @Override
    public void onDestroy() {
        // The null check covers an activity that finished inside onCreate, where onStart never ran
        // to create the screen.
        if (mSearchResultActivityResultListScreen != null) {
            mSearchResultActivityResultListScreen.onDestroy();
        }
        // Records success if a detail entry was opened during this session, otherwise no-success.
        new SearchQuery(this, new WebtrendsRequest(mDetailEntryWasOpenendDuringSession
                ? WebtrendsRequest.ACTION_RESULT_SUCCESS : WebtrendsRequest.ACTION_RESULT_NOSUCCESS)).start();

        super.onDestroy();
    }

    @Override
	public void onPause() {
		super.onPause();

		if (mSearchResultActivityResultListScreen != null) {
			mSearchResultActivityResultListScreen.onPause();
		}
		mSearchResultActivityResultMapScreen.enableMyLocation(false);

	}

    /**
     * onStart has run before this, so both screens have been created by now.
     */
    @Override
    public void onResume() {

        if (mSearchResultActivityResultListScreen != null) {
            mSearchResultActivityResultListScreen.onResume();
        }
        if (mSearchResultActivityResultMapScreen != null) {
            mSearchResultActivityResultMapScreen.onResume();
        }
        mSearchResultActivityResultMapScreen.enableMyLocation(true);
        super.onResume();
    }

    @Override
    public void onStart() {

        super.onStart();

        // Each screen is built on the first start only and kept through later stop and start
        // cycles, after onCreate has already built the header and flipper.
        if (mSearchResultActivityResultListScreen == null) {

            mSearchResultActivityResultListScreen = new SearchResultActivityResultListScreen(this);
        }

        if (mSearchResultActivityResultMapScreen == null) {
            mSearchResultActivityResultMapScreen = new SearchResultActivityResultMapScreen(this);
        }
    }

    /**
     * Once set, the flag stays set for the rest of this activity's life and makes onDestroy report
     * success.
     */
    public final void setDetailEntryWasOpenendDuringSession() {
        mDetailEntryWasOpenendDuringSession = true;
    }
}
