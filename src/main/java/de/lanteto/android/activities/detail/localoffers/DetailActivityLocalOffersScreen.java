package de.lanteto.android.activities.detail.localoffers;

import android.view.View;
import android.widget.LinearLayout;

import de.lanteto.android.R;
import de.lanteto.android.activities.detail.DetailActivityInterface;
import de.lanteto.android.activities.detail.DetailViewAbstract;
import de.lanteto.android.localoffers.LocalOffersLocationManager;
import de.lanteto.android.localoffers.LocalOffersLocationTracker;
import de.lanteto.android.result.SearchResultLocalOfferItem;
import de.lanteto.android.utils.LogWrapper;

/**
 * Local offer detail screen.
 */
public class DetailActivityLocalOffersScreen {
    
    // ============================================================================================
    // CLASS MEMBERS
    // ============================================================================================
    
    /** Log tag for debug message */
    private static final String LOG_TAG = DetailActivityLocalOffersScreen.class.getSimpleName();
    
    /** The parent activity. */
    private DetailActivityInterface mDetailActivity;
    
    /** Local offer data source. */
    private SearchResultLocalOfferItem mLocalOffersDataItem;
    
    /** Location manager. */
    private LocalOffersLocationManager mLocationManager;
    
    /** Container for the detail views of the local offer event. */
    private LinearLayout mViewContainer;

    /** The header view of the detail screen containing several status indicators. */
    private LocalOffersDetailViewHeader mHeader;
    
    /** The button to activate an offer. */
    private LocalOffersDetailViewActivateButton mLocalOffersDetailViewActivateButton;

    // ============================================================================================
    // CONSTRUCTOR
    // ============================================================================================
    
    /**
     * Constructor
     * 
     * @param detailActivity
     *            the parent activity
     */
    public DetailActivityLocalOffersScreen(DetailActivityInterface detailActivity) {
        // Builds the fixed list of child views in display order. They are added once and get their
        // data later through updateViews.
        mDetailActivity = detailActivity;
        // The container must already exist in the activity's layout. This object must therefore be
        // created after the activity has set its content view.
        mViewContainer = (LinearLayout) mDetailActivity.getActivity().findViewById(R.id.llContainer);
        // Init location manager.
        mLocationManager = LocalOffersLocationManager.getInstance(mDetailActivity.getActivity());

        // The header is kept in a field because setLoalOffersDataItem registers it as the
        // tracker's status and location listener.
        mHeader = new LocalOffersDetailViewHeader(detailActivity);
        addView(mHeader);

        addView(new LocalOffersDetailViewOfferDetail(detailActivity));

        LocalOffersDetailViewOfferDuration duration = new LocalOffersDetailViewOfferDuration(detailActivity);
        addView(duration);

        // add elements for local offers and add to container
        mLocalOffersDetailViewActivateButton = new LocalOffersDetailViewActivateButton(detailActivity);
        // When the duration view reports expiry, the activate button disables itself. The header
        // also gets a reference to the same button.
        duration.setOnOfferExpiredListener(mLocalOffersDetailViewActivateButton);
        mHeader.setActivateButtonView(mLocalOffersDetailViewActivateButton);
        addView(mLocalOffersDetailViewActivateButton);

        addView(new LocalOffersDetailViewAddress(detailActivity));
        addView(new LocalOffersDetailViewPhoneNumber(detailActivity));
        addView(new LocalOffersDetailViewWeb(detailActivity));
        addView(new LocalOffersDetailViewLink(detailActivity));
    }
    
    // ============================================================================================
    // PRIVATE
    // ============================================================================================
    
    /**
     * Adds a view to the container.
     * @param view      the view to add
     */
    private void addView(View view) {
        // Every child spans the container's width and takes its own height.
        mViewContainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }
    
    /**
     * Iterates through all children of the main container and updates
     * their views.
     */
    private void updateViews() {
        // Hands the current data item to every child that is a DetailViewAbstract; other children
        // are skipped. A ClassCastException ends the loop, so later children keep their previous
        // data.
        int n = mViewContainer.getChildCount();
        
        for (int i = 0; i < n; i++) {
            try {
                if (mViewContainer.getChildAt(i) instanceof DetailViewAbstract) {
                    DetailViewAbstract dva = (DetailViewAbstract) mViewContainer.getChildAt(i);
                    dva.setLocalOffersDataItem(mLocalOffersDataItem);              
                }
            } catch (ClassCastException e) {
                LogWrapper.d(LOG_TAG, "CaseException in updateViews(): " + e.getMessage());
                return;
            }
        }
    }

    // PUBLIC
    // ============================================================================================
    

    /**
     * Returns the local offer's data source.
     * 
     * @return the {@link SearchResultLocalOfferItem} object the information of which is displayed by
     *         all child views.
     */
    public SearchResultLocalOfferItem getLocalOffersDataItem() {
        return mLocalOffersDataItem;
    }

    /**
     * To be called after the activity has been destroyed.
     */
	public void onDestroy() {

		// Location updates are stopped before the tracker list is cleared. After that, the
		// button's pending GPS requests are cancelled.
		LogWrapper.d(LOG_TAG, "onDestroy()");

		// Disable location tracker.
		stopUpdates();

		// Remove trackers from list.
		mLocationManager.clearTrackerList();

		mLocalOffersDetailViewActivateButton.cancelGPSRequests();
	}
    
    /**
     * Sets the local offers data source object.
     * @param localOffersDataItem
     *           the new data source
     */
    public void setLoalOffersDataItem(SearchResultLocalOfferItem localOffersDataItem) {
        // The item must not be null, because its offer ID and location are read right away.
        // Trackers of a previously shown offer are cleared before this offer's tracker is looked
        // up.
        mLocalOffersDataItem = localOffersDataItem;



        // Remove trackers from list.
        mLocationManager.clearTrackerList();

        // Get tracker by offer ID and location.
        LocalOffersLocationTracker tracker = mLocationManager.getTracker(String.valueOf(mLocalOffersDataItem
                .getOfferId()), mLocalOffersDataItem.getLocalOffersLocation());

        // Without a tracker, the header keeps its previous status and gets no updates. With one,
        // the header first gets the current status, then listens for later changes.
        if (tracker != null) {
            mHeader.onStatusChanged(tracker.getStatus());
            tracker.setOnLocationUpdateListener(mHeader);
        }

        // Enable location tracker.

        startUpdates();
        

        // Children get the new item only after tracking has been started.
        updateViews();
    }

    /**
     * Starts and stops updates on the location manager obtained in the constructor.
     */
    public void startUpdates() {
        mLocationManager.startUpdates();
    }

    public void stopUpdates() {
        mLocationManager.stopUpdates();
    }

}
