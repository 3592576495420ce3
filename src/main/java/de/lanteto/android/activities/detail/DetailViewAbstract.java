package de.lanteto.android.activities.detail;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.lanteto.android.R;
import de.lanteto.android.addressbook.AddressBookEntry;
import de.lanteto.android.events.SearchResultEventItemAbstract;
import de.lanteto.android.events.SearchResultEventLocationItem;
import de.lanteto.android.result.SearchResultDataItem;
import de.lanteto.android.result.SearchResultLocalOfferItem;
import de.lanteto.android.result.SearchResultTrafficItem;
import de.lanteto.android.utils.Utils;

/**
 * Abstract UI class for some detail views like a list cell. In fact it is a RelativeLayout, with
 * arrow and divider, and bottom spacing.
 */
public abstract class DetailViewAbstract extends RelativeLayout {
    /**
     * Interface of the detail activity to get e.g. the activity context.
     */
    private DetailActivityInterface mDetailActivity;

    /**
     * The currently displayed entry. This or ({@link #mAddressBookEntry} must be set, otherwise the
     * address view may not behave correctly.
     */
    private SearchResultDataItem mEntry;

    /**
     * Set only through setAddressBookEntry, which also sets mEntry from it. Stays null unless an
     * address book entry is shown.
     */
    private AddressBookEntry mAddressBookEntry;

    // Those are the UI element of the class (other than the own data view, which is added via
    // setContentView()).
    private ImageView mArrowView;
    private LinearLayout mContentArea;
    private ImageView mDividerLine;

    /**
     * Optional items next to the entry. Each setter stores its value and calls refreshData, so a
     * subclass sees null for any item not set.
     */
    private SearchResultEventItemAbstract mAbstractEvent;
    private SearchResultEventLocationItem mEventLocation;
    private SearchResultTrafficItem mTrafficEntry;
    private SearchResultLocalOfferItem mLocalOffersDataItem;

    /**
     * Initializes the detail view base layout. To fill the content area, call
     * {@link #setContentView(View)}.
     * 
     * @param detailActivity
     *            The interface of the detail activity hosting this view.
     */
    public DetailViewAbstract(DetailActivityInterface detailActivity) {
        super(detailActivity.getActivity());
        mDetailActivity = detailActivity;
        // Type 1 is COMPLEX_UNIT_DIP, so the resource integers are dp. They are converted to
        // pixels for this screen and truncated, e.g. 10 dp at density 1.5 gives 15 px.
        int i = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getInteger(R.integer.detailViewElementsLeftAndRightPadding), getResources()
                        .getDisplayMetrics());
        int j = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getInteger(R.integer.detailViewElementsTopAndBottomPadding), getResources()
                        .getDisplayMetrics());
        // Tablet values replace the phone values, which act as the default.
        if (Utils.useTabletLayout(detailActivity.getActivity())) {
            i = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    getResources().getInteger(R.integer.detailViewElementsLeftAndRightPaddingTablet), getResources()
                            .getDisplayMetrics());
            j = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    getResources().getInteger(R.integer.detailViewElementsTopAndBottomPaddingTablet), getResources()
                            .getDisplayMetrics());
        }
        // Bottom padding starts at 0. It is set later through setBottomSpacing, which keeps these
        // left, top and right values.
        setPadding(i, j, i, 0);
        mArrowView = new ImageView(getContext());
        // This id must be set before the content area refers to it in its LEFT_OF rule.
        mArrowView.setId(R.id.detail_view_abstract_arrow);
        mArrowView.setImageResource(R.drawable.detail_view_arrow);
        mArrowView.setScaleType(android.widget.ImageView.ScaleType.CENTER);
        // Hidden by default. Subclasses show it with enableArrow(true).
        enableArrow(false);
        // Centred vertically and aligned to the parent's right edge.
        android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutparams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mArrowView.setLayoutParams(layoutparams);
        mContentArea = new LinearLayout(getContext());
        mContentArea.setId(R.id.detail_view_abstract_content);
        // Vertical orientation, so views added through setContentView stack from top to bottom.
        mContentArea.setOrientation(LinearLayout.VERTICAL);
        // Aligned left and kept left of the arrow, so content does not run under the arrow.
        android.widget.RelativeLayout.LayoutParams layoutparams1 = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutparams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutparams1.addRule(RelativeLayout.LEFT_OF, R.id.detail_view_abstract_arrow);
        mContentArea.setLayoutParams(layoutparams1);
        mDividerLine = new ImageView(getContext());
        mDividerLine.setImageResource(R.drawable.detail_view_divider_line);
        mDividerLine.setScaleType(android.widget.ImageView.ScaleType.CENTER);
        // The space above the divider equals the view's top padding, so the content has the same
        // spacing above and below.
        mDividerLine.setPadding(0, j, 0, 0);
        // Must run after setPadding, because setBottomSpacing reuses the current left, top and
        // right padding. Default: no divider, with bottom spacing.
        enableDivider(false, true);
        android.widget.RelativeLayout.LayoutParams layoutparams2 = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placed below the content area, so it moves with the content's height.
        layoutparams2.addRule(RelativeLayout.BELOW, R.id.detail_view_abstract_content);
        mDividerLine.setLayoutParams(layoutparams2);
        addView(mArrowView);
        addView(mContentArea);
        addView(mDividerLine);
    }

    /**
     * Enables or disables the right arrow, which is represented by a {@link ImageView}.
     */
    protected void enableArrow(boolean flag) {
        // 0 is VISIBLE and 8 is GONE, so a hidden arrow takes no layout space.
        if (flag)
            mArrowView.setVisibility(View.VISIBLE);
        else
            mArrowView.setVisibility(View.GONE);
    }

    /**
     * Enables or disables the divider of the view and a bottom spacing. The divider is a
     * {@link ImageView} contained in the layout. The bottom spacing is an amount of padding added
     * to the view.
     * 
     * @param isEnabled
     *            Enables or disables the divider.
     * @param withBottomSpace
     *            Enables or disables a margin to the bottom of the view.
     */
    protected void enableDivider(boolean isEnabled, boolean withBottomSpace) {
        if (isEnabled) {
            mDividerLine.setVisibility(View.VISIBLE);
        } else {
            mDividerLine.setVisibility(View.GONE);
        }
        if (withBottomSpace) {
            // The resource value is in dp; setBottomSpacing converts it to pixels.
            setBottomSpacing(getResources().getInteger(R.integer.detailViewBottomSpacingDpi));
        } else {
            setBottomSpacing(0);
        }
    }

    /**
     * Gets the activity of the view
     */
    protected Activity getActivity() {
        return mDetailActivity.getActivity();
    }

    /**
     * @return The entry in the addressbook, if any, of the currently displayed entry.
     */
    protected final AddressBookEntry getAddressBookEntry() {
        return mAddressBookEntry;
    }

    /**
     * @return The currently displayed entry in the view.
     */
    protected final SearchResultDataItem getEntry() {
        return mEntry;
    }

    public SearchResultEventItemAbstract getEvent() {
        return mAbstractEvent;
    }

    public SearchResultEventLocationItem getEventLocation() {
        return mEventLocation;
    }

    public SearchResultLocalOfferItem getLocalOffersDataItem() {
        return mLocalOffersDataItem;
    }

    /**
     * @return The currently displayed traffic entry in the view.
     */
    public SearchResultTrafficItem getTrafficEntry() {
        return mTrafficEntry;
    }

    /**
     * This method is called on changing the data. It needs to be overwritten to design the views
     * corresponding to the current data.
     */
    public abstract void refreshData();

    /**
     * Sets the currently displayed entry in the addressbook. This also sets the entry to be
     * displayed, so that call is dispensable in this case.
     * 
     * @param addressBookEntry
     *            The entry to be displayed (from addressbook)
     */
    protected final void setAddressBookEntry(AddressBookEntry addressBookEntry) {
        mAddressBookEntry = addressBookEntry;
        // Non-null: setEntry stores the wrapped entry and refreshes. Null: only refreshes, and
        // mEntry keeps its previous value. refreshData runs exactly once either way.
        if (mAddressBookEntry != null)
            setEntry(mAddressBookEntry.getEntry());
        else
            refreshData();
    }

    /**
     * Sets the space to the bottom in dp.
     */
    protected final void setBottomSpacing(int i) {
        // Converts dp to pixels as the constructor does. Only the bottom padding changes.
        int j = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i, getResources().getDisplayMetrics());
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), j);
    }

    /**
     * Sets the layout of the content view.
     * 
     * @param view
     *            The view to be displayed in the contents area.
     */
    protected void setContentView(View view) {
        // A null view is ignored. Each call appends another child, and earlier children stay.
        if (view != null)
            mContentArea.addView(view, new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sets the currently displayed entry. Do not use this to display operations from addressbook.
     * In this case, the GUI will behave differently.
     * 
     * @param searchresultdataitem
     *            The entry to be displayed (not from addressbook)
     */
    protected final void setEntry(SearchResultDataItem searchresultdataitem) {
        mEntry = searchresultdataitem;
        refreshData();
    }

    public void setEvent(SearchResultEventItemAbstract searchresulteventitemabstract,
            SearchResultEventLocationItem searcheventlocationitem) {
        mAbstractEvent = searchresulteventitemabstract;
        mEventLocation = searcheventlocationitem;
        refreshData();
    }

    /**
     * Sets the currently displayed local offer.
     * 
     * @param searchresultlocaloffer
     *            The local offer to be displayed
     */
    public final void setLocalOffersDataItem(SearchResultLocalOfferItem searchresultlocaloffer) {
        mLocalOffersDataItem = searchresultlocaloffer;
        refreshData();
    }

    public void setTrafficEntry(SearchResultTrafficItem searchresulttraffic) {
        mTrafficEntry = searchresulttraffic;
        refreshData();
    }
}
