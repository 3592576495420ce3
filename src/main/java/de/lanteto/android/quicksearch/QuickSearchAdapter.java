/*
 * Backs a grid of quick-search tiles: the constructor builds one view per item, adds blank views
 * to fill the column-by-row grid, and then registers itself as the grid's adapter and click
 * listener. Icon tiles are handed to QuickSearchFilter. Event tiles build their own search and
 * open the result screen, either directly or after SearchPreparer resolves a location. A click on
 * a frequently used search that has no desktop shortcut is stored in mCallShortcutDialogIconItem.
 * The host must then call onResume to offer the shortcut dialog, which a long click offers at
 * once.
 */
package de.lanteto.android.quicksearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;

import de.lanteto.android.R;
import de.lanteto.android.activities.base.BaseActivity;
import de.lanteto.android.activities.searchresult._SearchResultActivity;
import de.lanteto.android.database.DatabaseManager;
import de.lanteto.android.dialogs.CustomDialog;
import de.lanteto.android.events.EventFallbackSearch;
import de.lanteto.android.events.EventItem;
import de.lanteto.android.events.EventSearch;
import de.lanteto.android.events.EventTileView;
import de.lanteto.android.location.Locator;
import de.lanteto.android.search.BaseSearch;
import de.lanteto.android.search.SearchPreparer;
import de.lanteto.android.utils.Preferences;
import de.lanteto.android.utils.Utils;
import de.lanteto.android.views.ExtendedGridView;

import java.util.ArrayList;
import java.util.List;

public class QuickSearchAdapter extends BaseAdapter implements OnItemLongClickListener,
        OnItemClickListener {

    /**
     * Real items only; mViews can be longer because of blank filler views, so any position at or
     * past mItems.size() is a filler.
     */
    private List<QuickSearchItemInterface> mItems;
    private BaseActivity mBaseActivity;
    private List<View> mViews = new ArrayList<View>();
    private int mNumCols;
    private int mNumRows;
    private int mIconSize;
    private ExtendedGridView mGrid;
    private Locator mLocator;
    /**
     * Number of earlier quick searches for a term at which a click queues the shortcut hint, so
     * the check passes from the third search onward.
     */
    private static final int SHOW_FIRST_QUICKSEARCH_SHORTCUT_HINT = 3;
    /**
     * Set in onItemClick and used in onResume; stays null when no shortcut dialog is pending.
     */
    private IconItem mCallShortcutDialogIconItem = null;

    public QuickSearchAdapter(BaseActivity baseActivity, ExtendedGridView grid,
            ArrayList<QuickSearchItemInterface> items, int numCols, int numRows) {
        mBaseActivity = baseActivity;
        mGrid = grid;
        mItems = items;
        mNumCols = numCols;
        mNumRows = numRows;

        // A row count of -1 means derive it by rounding up items divided by the grid's columns,
        // e.g. 10 items over 4 columns gives 2 rows plus 1 for the remainder, so 3.
        if (mNumRows == -1) {
            mNumRows = mItems.size() / mGrid.getNumCols();
            if (mItems.size() % mGrid.getNumCols() != 0) {
                mNumRows++;
            }
        }

        // Views must exist before setAdapter, because getCount reports mViews.size().
        createViews();

        mGrid.setAdapter(this);

        mGrid.setOnItemClickListener(this);
        mGrid.setOnItemLongClickListener(this);

        setLocator(new Locator(mBaseActivity));
    }

    /**
     * Icons are square and sized to the smaller of cell width and row height, e.g. a 400x300 px
     * grid with 4 columns and 2 rows gives min(100, 150) = 100 px.
     */
    private void calculateIconSize() {
        mIconSize = Math.min(mGrid.getWidth() / mGrid.getNumCols(), mGrid.getHeight() / mNumRows);
    }

    private void createViews() {
        mViews.clear();
        for (int i = 0; i < mItems.size(); i++) {
            mViews.add(mItems.get(i).getView(mBaseActivity));
        }

        // Total slots in the grid; e.g. 4 columns by 2 rows with 5 items adds 3 empty views, while
        // nothing is added when items already fill or exceed the slots.
        int emptyViews = mNumCols * mNumRows;
        if (emptyViews > 0 && mItems.size() < emptyViews) {
            for (int i = 0; i < emptyViews - mItems.size(); i++) {
                mViews.add(IconItem.getEmptyView(mBaseActivity));
            }
        }
    }

    /**
     * Filler indexes and non-icon items are ignored; icons start without a GPS load on start and
     * without finishing the activity on cancel.
     */
    public final void activate(int index) {
        if (index < mItems.size()) {
            QuickSearchItemInterface item = mItems.get(index);
            if (item instanceof IconItem) {
                new QuickSearchFilter(mBaseActivity).activateIconItem((IconItem)item, mLocator, false, false);
            }
        }
    }

    @Override
    public final int getCount() {
        return mViews.size();
    }

    public final QuickSearchItemInterface getIconItem(int position) {
        return mItems.get(position);
    }

    @Override
    public final QuickSearchItemInterface getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Item ids are not used by this adapter, so every position reports 0.
        return 0;
    }

    public View getView(int position) {
        return mViews.get(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        calculateIconSize();
        View v = mViews.get(position);
        v.setLayoutParams(new LayoutParams(mIconSize, mIconSize));

        int padding_in_dp = 5;

        if (Utils.useTabletLayout(mBaseActivity)
                && mBaseActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            padding_in_dp = 10;
        }

        // Converts dp to pixels with the screen density, e.g. 10 dp at density 2.0 becomes 20 px.
        int padding_in_px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                padding_in_dp, mBaseActivity.getResources().getDisplayMetrics());

        v.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);

        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        // Filler slots are disabled, so they cannot be clicked.
        if (position >= mItems.size()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (position != -1) {
            QuickSearchItemInterface item = getIconItem(position);
            if (item instanceof IconItem) {
                // Queues the shortcut hint only when the term has been searched at least
                // SHOW_FIRST_QUICKSEARCH_SHORTCUT_HINT times and is not yet a shortcut; the dialog
                // itself waits for onResume.
                if (DatabaseManager.getInstance(mBaseActivity).countQuickSearch(
                        ((IconItem)item).getSearchTerm()) >= SHOW_FIRST_QUICKSEARCH_SHORTCUT_HINT
                        && (!DatabaseManager.getInstance(mBaseActivity).isQuickSearchShortcut(
                                ((IconItem)item).getSearchTerm()))) {
                    mCallShortcutDialogIconItem = ((IconItem)item);
                }
                activate(position);

            } else if (item instanceof EventItem) {
                // Event items are expected to be shown by an EventTileView, which supplies the
                // location and coordinates.
                EventTileView tile = (EventTileView)v;
                BaseSearch search = null;
                // A tile with events searches by event type; a tile without events falls back to a
                // term search.
                if (tile.hasEvents()) {
                    search = new EventSearch(tile.getEventItem().getEventType(),
                            tile.getLocation(), tile.getLongitude(), tile.getLatitude());
                } else {
                    search = new EventFallbackSearch(tile.getEventItem().getSearchTerm(),
                            tile.getLocation(), tile.getLongitude(), tile.getLatitude());
                }

                // don't need a location check if we already have longitude and
                // latitude
                if ((tile.getLongitude() > 0 && tile.getLatitude() > 0)
                        || (tile.getLocation() != null && tile.getLocation().mAddressId != null && tile
                                .getLocation().mAddressId.length() > 0)) {
                    // Coordinates count only when both are positive; otherwise a non-empty address
                    // id is enough to search without resolving.
                    Intent intent = new Intent(mBaseActivity, _SearchResultActivity.class);
                    intent.putExtra(BaseSearch.class.getSimpleName(), search);
                    mBaseActivity.startActivity(intent);
                } else if (mLocator.hasResolvableData()) {
                    final BaseSearch finalSearch = search;
                    new SearchPreparer(mBaseActivity).prepareSearch(finalSearch, mLocator,
                            new SearchPreparer.OnSearchObjectPreparedListener() {

                                @Override
                                public void onSearchObjectPrepared() {
                                    Intent intent = new Intent(mBaseActivity,
                                            _SearchResultActivity.class);
                                    intent.putExtra(BaseSearch.class.getSimpleName(), finalSearch);
                                    mBaseActivity.startActivity(intent);
                                }
                            }, null);
                } else {
                    // With no usable location at all, only an informational dialog is shown.
                    Bundle bundle = new Bundle();
                    bundle.putString("message",
                            mBaseActivity.getString(R.string.EvensNoCityDialogMessage));
                    CustomDialog.showDialog(mBaseActivity, bundle, null, null);
                }
            }
        }
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        // Returning true consumes the long click in every branch, so no ordinary click follows it;
        // on BlackBerry or at position -1 the long click does nothing else.
        if ((Utils.isBlackBerry(mBaseActivity)) || position == -1) {
            return true;
        }

        QuickSearchItemInterface item = getIconItem(position);
        if (item instanceof IconItem) {
            showCreateQuickSearchDesktopShortcutDialog(mBaseActivity, (IconItem)item);
        }

        return true;
    }

    public void onResume() {
        // The dialog is skipped when nothing is pending or the user ticked the box that hides it.
        if ((Utils.isBlackBerry(mBaseActivity)) || mCallShortcutDialogIconItem == null
                || Preferences.getInstance(mBaseActivity).getBoolean("hideQuicksearchTippDialog", false)) {
            return;
        }
        // The pending item is cleared only when the dialog is actually shown, so an item that does
        // not prompt stays pending.
        if (mCallShortcutDialogIconItem.getPromptForShortcut()) {
            showCreateQuickSearchDesktopShortcutDialog(mBaseActivity, mCallShortcutDialogIconItem,
                    true);
            mCallShortcutDialogIconItem = null;
        }
    }

    public void setLocator(Locator locator) {
        mLocator = locator;
    }

    public final void showCreateQuickSearchDesktopShortcutDialog(final Activity activity,
            final IconItem item) {
        showCreateQuickSearchDesktopShortcutDialog(activity, item, false);
    }

    /**
     * Fills a CustomDialog bundle with a title, a message formatted with the icon label, two
     * buttons and the item itself. When showTip is true, a lead-in text and a checkbox are added.
     */
    public final void showCreateQuickSearchDesktopShortcutDialog(final Activity activity,
            final IconItem item, final boolean showTip) {
        final Context context = activity.getApplicationContext();
        Bundle bundle = new Bundle();

        String message = activity.getString(R.string.shortcutDialogMessage);
        message = String.format(message, new Object[] { item.getIconLabel() });

        if (showTip) {
            String messageBefore = activity.getString(R.string.shortcutDialogMessageAbove);
            messageBefore = String.format(messageBefore, new Object[] { item.getIconLabel() });
            message = messageBefore + message;
            bundle.putString("checkBoxLabel",
                    activity.getString(R.string.shortcutDialogCheckbox));
        }
        bundle.putString("title", activity.getString(R.string.shortcutDialogTitle));
        bundle.putString("message", message);

        bundle.putStringArray("buttonLabels", new String[] {
                activity.getString(R.string.shortcutDialogPositiveText),
                activity.getString(R.string.shortcutDialogNegativeText) });
        bundle.putSerializable("messageIconQuickSearchIconItem", item);
        CustomDialog.showDialog(activity, bundle, new CustomDialog.OnButtonPressedListener() {

            @Override
            public void onButtonPressed(String buttonLabel, boolean checkBoxChecked) {
                // Only the positive button creates the shortcut, and in the tip variant it shows
                // the long-click tip once, recorded in its own preference.
                if (buttonLabel.equals(activity
                        .getString(R.string.shortcutDialogPositiveText))) {
                    QuickSearchActivity.createQuickSearchDesktopShortcut(activity, item);
                    if (showTip) {
                        Preferences pref = Preferences.getInstance(context);
                        // This local showTip shadows the parameter and reflects only the stored
                        // preference.
                        boolean showTip = !pref.getBoolean("hideQuicksearchLongclickTippDialog",
                                false);
                        if (showTip) {
                            Bundle bundle = new Bundle();
                            bundle.putString("message",
                                    context.getString(R.string.shortcutDialogLongclickTipp));
                            CustomDialog.showDialog(activity, bundle, null, null);
                            pref.setBoolean("hideQuicksearchLongclickTippDialog", true);
                        }
                    }
                }

                // Runs for either button, so declining also marks the term. After that,
                // onItemClick stops queueing the hint for it.
                DatabaseManager.getInstance(mBaseActivity).markQuicksearchShortcutSet(
                        item.getSearchTerm());
                Preferences pref = Preferences.getInstance(activity.getApplicationContext());
                // Stores whether the checkbox was ticked; a true value makes onResume skip all
                // later hints.
                pref.setBoolean("hideQuicksearchTippDialog", checkBoxChecked);
            }
        }, null);
    }
};
