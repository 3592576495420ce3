/*
 * Shows one page of quick-search icons in a grid whose column count, and for tablet top-level
 * pages also a row count, depends on layout type, orientation and whether the items belong to a
 * group. onCreate reads the "iconList" argument and flags a submenu, onCreateView inflates the
 * grid, onActivityCreated sizes the grid and builds the QuickSearchAdapter, and onResume forwards
 * to it. As an event-tiles listener it walks the views of the grid adapter and updates or resets
 * each EventTileView.
 */
package de.lanteto.android.quicksearch;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.events.EventTile;
import de.lanteto.android.events.EventTileView;
import de.lanteto.android.events.EventTilesUpdateListener;
import de.lanteto.android.location.Locator;
import de.lanteto.android.utils.Utils;
import de.lanteto.android.views.ExtendedGridView;

import java.util.ArrayList;

/**
 * A fragment page for a quicksearch page that holds columns and rows of icons.
 * Instantiated by a QuickSearchFragment
 */
public class QuickSearchPageFragment extends Fragment implements EventTilesUpdateListener {

    private View mView;
    private Locator mLocator;
    private QuickSearchAdapter mQuickSearchAdapter;
    private ExtendedGridView mExtendedGridView;
    private ArrayList<QuickSearchItemInterface> mItems;
    /**
     * Set by determineNumberOfColumns and passed to the adapter; -1 rows means no row limit.
     */
    private int mNumCols;
    private int mNumRows;
    /**
     * True when the first item is an IconItem with a non-zero parent id.
     */
    private boolean mIsSubMenue;

    /**
     * Helper Method which determines the number of Columns and Rows for the
     * device and orientation.
     *
     * @param orientation Current device orientation
     */
    private void determineNumberOfColumns(int orientation) {

        // Portrait values are set first and replaced in landscape; a tablet top-level page in
        // landscape ends with 5 columns and 2 rows, a phone in landscape with 6 columns and no row
        // limit.
        if (Utils.useTabletLayout(getActivity())) {
            if (mIsSubMenue) {
                mNumCols = TABLET_SUBMENUE_NUM_ICON_COLS_PER_PAGE_PORTRAIT;
                mNumRows = -1; // no max scrolling rows
            } else {
                mNumCols = TABLET_NUM_ICON_COLS_PER_PAGE_PORTRAIT;
                mNumRows = TABLET_NUM_ICON_ROWS_PER_PAGE_PORTRAIT;
            }
        } else { // Handy
            mNumCols = SMARTPHONE_NUM_ICON_COLS_PER_PAGE_PORTRAIT; // Handy
            mNumRows = -1; // no max scrolling rows
        }

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Utils.useTabletLayout(getActivity())) {
                if (mIsSubMenue) {
                    mNumCols = TABLET_SUBMENUE_NUM_ICON_COLS_PER_PAGE_LANDSCAPE;
                    mNumRows = -1; // no max scrolling rows
                } else {
                    mNumCols = TABLET_NUM_ICON_COLS_PER_PAGE_LANDSCAPE;
                    mNumRows = TABLET_NUM_ICON_ROWS_PER_PAGE_LANDSCAPE;
                }
            } else {
                mNumCols = SMARTPHONE_NUM_ICON_COLS_PER_PAGE_LANDSCAPE; // Handy
                mNumRows = -1; // no max scrolling rows
            }
        }
        // Only the column count goes to the grid; the row count is handed to the adapter.
        mExtendedGridView.setNumColumns(mNumCols);
    }

    @Override
    public void doUpdateEventTiles(ArrayList<EventTile> eventtiles) {

        // Reads the adapter from the grid view, so it needs one attached; only views that are
        // EventTileView receive the tiles.
        for (int i = 0; i < mExtendedGridView.getAdapter().getCount(); i++) {
            View view = ((QuickSearchAdapter) mExtendedGridView.getAdapter()).getView(i);
            if (view instanceof EventTileView) {
                ((EventTileView) view).onEventConfigurationReceived(eventtiles);
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLocator = new Locator(getActivity());
        determineNumberOfColumns(getActivity().getResources().getConfiguration().orientation);
        // The grid size is decided before this, because the adapter takes mNumCols and mNumRows.
        mQuickSearchAdapter = new QuickSearchAdapter((BaseActivity) getActivity(), mExtendedGridView, mItems, mNumCols,
                mNumRows);
        mQuickSearchAdapter.setLocator(mLocator);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mItems = (ArrayList<QuickSearchItemInterface>) args.getSerializable("iconList");
        }
        // Only the first item is checked; an empty list leaves mIsSubMenue false.
        if (mItems.size() > 0) {
            if (mItems.get(0) instanceof IconItem) {
                if (((IconItem) mItems.get(0)).getParentId() != 0) {
                    mIsSubMenue = true;
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.quicksearch_page_fragment, null);
        mExtendedGridView = (ExtendedGridView) mView.findViewById(R.id.quicksearchPageFragmentExtendedGridView);
        return mView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // mLocator exists here because onActivityCreated runs before onResume.
        mLocator.updateConnectedTextViewItems(null);
        mQuickSearchAdapter.onResume();

    }

    /**
     * Resets all event tiles on this page.
     */
    @Override
    public void resetEventTiles() {
        for (int i = 0; i < mExtendedGridView.getAdapter().getCount(); i++) {
            View view = ((QuickSearchAdapter) mExtendedGridView.getAdapter()).getView(i);
            if (view instanceof EventTileView) {
                ((EventTileView) view).reset(false);
            }
        }

    }

    /**
     * Same values as the public constants in QuickSearchFragment, so a 3x3 or 5x2 tablet top-level
     * grid holds exactly the 9 or 10 icons that the pager puts on each page.
     */
    private static final int SMARTPHONE_NUM_ICON_COLS_PER_PAGE_PORTRAIT = 4;
    private static final int SMARTPHONE_NUM_ICON_COLS_PER_PAGE_LANDSCAPE = 6;
    /*
     * Tablet layout also has "submenue", which is the icon configuration in an
     * icon group resp. in the intermediate page to an icongroup.
     */
    private static final int TABLET_NUM_ICON_COLS_PER_PAGE_PORTRAIT = 3;
    private static final int TABLET_NUM_ICON_ROWS_PER_PAGE_PORTRAIT = 3;
    private static final int TABLET_NUM_ICON_COLS_PER_PAGE_LANDSCAPE = 5;
    private static final int TABLET_NUM_ICON_ROWS_PER_PAGE_LANDSCAPE = 2;
    private static final int TABLET_SUBMENUE_NUM_ICON_COLS_PER_PAGE_PORTRAIT = 4;
    private static final int TABLET_SUBMENUE_NUM_ICON_COLS_PER_PAGE_LANDSCAPE = 6;

}
