/*
 * Builds a swipeable quick-search screen: it loads icon items either for the top level or for the
 * icon group passed in its arguments, spreads them over pages in a ViewPager, and keeps a page
 * indicator in step. The lifecycle order matters: onCreate reads the optional parent item,
 * onCreateView finds the pager and indicator, onActivityCreated loads the items and builds the
 * adapter, and onResume refreshes the locator and the event tiles. The inner adapter reads the
 * shared mItems and mIconItem and recreates mFragList, which updateEventTiles later hands to the
 * event manager. A configuration change reported by the pager rebuilds the adapter, so the page
 * count follows the new orientation.
 */
package de.lanteto.android.quicksearch;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.lanteto.android.OnConfigurationChangedListener;
import de.lanteto.android.R;
import de.lanteto.android.events.EventManager;
import de.lanteto.android.location.Locator;
import de.lanteto.android.utils.Base64;
import de.lanteto.android.utils.Utils;
import de.lanteto.android.views.ExtendedViewPager;
import de.lanteto.android.views.SwipeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that handles and hosts the logic to dynamically append new pages to
 * the quicksearch that can hold columns and rows.
 *
 */
public class QuickSearchFragment extends Fragment {

    private SwipeView mSwipeView;
    private PagerAdapter mAdapter;
    private IconItem mIconItem;
    private Locator mLocator;
    private View mView;
    /**
     * Used to defer indicator updates out of the page-change callback.
     */
    private Handler mHandler = new Handler();
    private EventManager mEventManager;
    /**
     * Page fragments made by the current adapter, indexed by position; replaced each time an
     * adapter is built, and may hold null slots for positions not yet created.
     */
    private List<QuickSearchPageFragment> mFragList;
    private ExtendedViewPager mViewPager;
    private ArrayList<QuickSearchItemInterface> mItems;

    /**
     * Phone layouts fix only a column count here; their pages have no row limit.
     */
    public static final int SMARTPHONE_NUM_ICON_COLS_PER_PAGE_PORTRAIT = 4;
    public static final int SMARTPHONE_NUM_ICON_COLS_PER_PAGE_LANDSCAPE = 6;

    /*
     * Tablet layout also has "submenue", which is the icon configuration in an
     * icon group resp. in the intermediate page to an icongroup.
     */
    public static final int TABLET_NUM_ICON_COLS_PER_PAGE_PORTRAIT = 3;
    /**
     * A tablet page holds cols times rows icons: 3x3 = 9 in portrait and 5x2 = 10 in landscape;
     * the adapter slices mItems by these products.
     */
    public static final int TABLET_NUM_ICON_ROWS_PER_PAGE_PORTRAIT = 3;
    public static final int TABLET_NUM_ICON_COLS_PER_PAGE_LANDSCAPE = 5;
    public static final int TABLET_NUM_ICON_ROWS_PER_PAGE_LANDSCAPE = 2;

    /**
     * Submenu pages fix only the column count and scroll without a row limit.
     */
    public static final int TABLET_SUBMENUE_NUM_ICON_COLS_PER_PAGE_PORTRAIT = 4;
    public static final int TABLET_SUBMENUE_NUM_ICON_COLS_PER_PAGE_LANDSCAPE = 6;

    /**
     * Sets the pager adapter asynchronously on the UI thread.
     */
    private class SetAdapterTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // do nothing, just use the UI thread to set the adapter
            return null;
        }

        /**
         * Runs on the UI thread after the empty background step, so the adapter is attached in a
         * later UI pass than the one that built it.
         */
        @Override
        protected void onPostExecute(Void result) {
            mViewPager.setAdapter(mAdapter);
        }

    }

    /**
     * Detaches the current adapter, builds a new one (which recomputes the page count from mItems
     * and the current orientation), shows the indicator only for more than one page, then attaches
     * the adapter through SetAdapterTask. Needs mViewPager, mSwipeView and mItems to be set
     * already.
     */
    private void createNewPagerAdapter() {
        mViewPager.setAdapter(null);
        mAdapter = new PagerAdapter(getActivity()
                .getSupportFragmentManager(), getActivity());
        // Don't show the indicator if there's only one page
        if (mAdapter.getCount() > 1) {
            mSwipeView.setVisibility(View.VISIBLE);
            mSwipeView.setNumPages(mAdapter.getCount());
        } else {
            mSwipeView.setVisibility(View.GONE);
        }
        new SetAdapterTask().execute();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here because onResume and updateEventTiles both use it, and they run after this
        // callback.
        mLocator = new Locator(getActivity());

        if (Utils.useTabletLayout(getActivity())) {
            mView.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.background_gray_texture_tile));
        }

        // The icon manager is initialised before any icons are queried from it.
        QuickSearchApplicationBuilder.getIconManagerSingleton(
                getActivity().getApplicationContext()).init();
        // With no parent item the top level (parent id 0) is shown; otherwise the children of the
        // given icon group are shown.
        if (mIconItem == null) {
            mItems = QuickSearchApplicationBuilder.getIconManagerSingleton(
                    getActivity().getApplicationContext()).getIconsByParentId(0);
        } else {
            mItems = QuickSearchApplicationBuilder.getIconManagerSingleton(
                    getActivity().getApplicationContext()).getIconsByParentId(mIconItem.getIconId());
        }

        // Runs last because the adapter constructor sizes pages from mItems and mIconItem.
        createNewPagerAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            // The serialized item is tried first, and the Base64 string is decoded only when that
            // key yields nothing.
            mIconItem = (IconItem) b.getSerializable("intentFlagIconItemSerialized");
            if (mIconItem == null) {
                // fall back to the Base64-serialized icon item
                String base64 = b.getString("intentFlagIconItemBase64Serialized");
                if (base64 != null) {
                    mIconItem = (IconItem) Base64.decodeToObject(base64);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the layout is not attached to the container.
        mView = inflater.inflate(R.layout.quicksearch_fragment, null);

        mViewPager = (ExtendedViewPager) mView.findViewById(R.id.quicksearchViewPager);
        // Rebuilding the adapter on a configuration change recomputes pages for the new
        // orientation.
        mViewPager.setOnConfigurationChangedListener(new OnConfigurationChangedListener() {

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                createNewPagerAdapter();
            }
        });
        mViewPager.setOnPageChangeListener(new PageChangedListener());
        mViewPager.setPagingEnabled(true);
        mSwipeView = (SwipeView) mView.findViewById(R.id.viewPagerIndicator);

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        mLocator.updateConnectedTextViewItems(null);
        updateEventTiles();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Requests an update of the Event Tiles of the page fragments. Only used
     * with the tablet layout.
     */
    public void updateEventTiles() {

        // Phones have no event tiles, so nothing is requested.
        if (!Utils.useTabletLayout(getActivity())) {
            return;
        }

        if (mEventManager == null) {
            mEventManager = new EventManager();
        }
        // mFragList only holds pages already created through getItem, possibly with null slots.
        mEventManager.requestEventTiles(getActivity(), mLocator, mFragList);
    }

    /**
     * Adapter to create new QuickSearchPageFragments. Dynamically adds pages to
     * the quicksearch dependent on the configured tiles.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Stays 1 on phones and for icon groups (mIconItem set); only the tablet top level is
         * split.
         */
        private int mNumPages = 1;
        private Activity mActivity;

        public PagerAdapter(FragmentManager fm, Activity activity) {
            super(fm);
            // Resets the outer list so it tracks only this adapter's pages.
            mFragList = new ArrayList<QuickSearchPageFragment>();
            mActivity = activity;

            if (Utils.useTabletLayout(mActivity)) {
                if (mIconItem == null) { // top-level List
                    if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // Pages are the ceiling of items over capacity: 23 items in landscape give
                        // 23 / 10 = 2, remainder 3, so 3 pages; 10 or fewer items keep 1 page.
                        if (mItems.size() > (TABLET_NUM_ICON_COLS_PER_PAGE_LANDSCAPE * TABLET_NUM_ICON_ROWS_PER_PAGE_LANDSCAPE)) {
                            mNumPages = mItems.size() / (TABLET_NUM_ICON_COLS_PER_PAGE_LANDSCAPE * TABLET_NUM_ICON_ROWS_PER_PAGE_LANDSCAPE);
                            if ((mItems.size() % (TABLET_NUM_ICON_COLS_PER_PAGE_LANDSCAPE * TABLET_NUM_ICON_ROWS_PER_PAGE_LANDSCAPE)) != 0) {
                                // calc rounding
                                mNumPages += 1;
                            }
                        }
                    } else {
                        // Same rounding with 9 per page: 23 items give 23 / 9 = 2, remainder 5, so
                        // 3 pages.
                        if (mItems.size() > (TABLET_NUM_ICON_COLS_PER_PAGE_PORTRAIT * TABLET_NUM_ICON_ROWS_PER_PAGE_PORTRAIT)) {
                            mNumPages = mItems.size() / (TABLET_NUM_ICON_COLS_PER_PAGE_PORTRAIT * TABLET_NUM_ICON_ROWS_PER_PAGE_PORTRAIT);
                            if ((mItems.size() % (TABLET_NUM_ICON_COLS_PER_PAGE_PORTRAIT * TABLET_NUM_ICON_ROWS_PER_PAGE_PORTRAIT)) != 0) {
                                // calc rounding
                                mNumPages += 1;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public int getCount() {
            // The page count is fixed when the adapter is created
            return mNumPages;
        }

        @Override
        public Fragment getItem(int position) {

            // A page made earlier for this position is reused rather than rebuilt.
            if (position < mFragList.size() && mFragList.get(position) != null) {
                return mFragList.get(position);
            } else {

                // Copies the outer fragment's arguments, so each page gets its own bundle carrying
                // the parent-item keys plus its "iconList".
                Bundle args = getArguments() == null ? null : new Bundle(getArguments());
                if (args == null) {
                    args = new Bundle();
                }

                QuickSearchPageFragment qsFrag = new QuickSearchPageFragment();
                // Any orientation other than portrait uses the landscape capacity.
                int numIcons = TABLET_NUM_ICON_COLS_PER_PAGE_LANDSCAPE * TABLET_NUM_ICON_ROWS_PER_PAGE_LANDSCAPE;
                if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    numIcons = TABLET_NUM_ICON_COLS_PER_PAGE_PORTRAIT * TABLET_NUM_ICON_ROWS_PER_PAGE_PORTRAIT;
                }
                // Slices items by page, capping the end at the list size: with 23 items and 10 per
                // page, page 2 takes items 20 to 23, not 20 to 30.
                if (mNumPages > 1) {
                    args.putSerializable("iconList", new ArrayList<QuickSearchItemInterface>(mItems
                            .subList(position * numIcons, position * numIcons + numIcons <= mItems.size() ? position * numIcons + numIcons
                                    : mItems.size())));
                } else {
                    // A single page receives the whole list, which can exceed one tablet page's
                    // capacity for icon groups.
                    args.putSerializable("iconList", mItems);
                }
                qsFrag.setArguments(args);
                // Pads with nulls so set() works when pages are requested out of order.
                while (mFragList.size() <= position) {
                    mFragList.add(null);
                }
                mFragList.set(position, qsFrag);

                return qsFrag;
            }

        }

    }

    private class PageChangedListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(final int page) {
            // Posting defers the indicator update to a later message rather than doing it inside
            // the pager callback.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mSwipeView.setCurrentPage(page);
                }
            });
        }
    }

}
