/*
 * Builds a traffic detail screen: a single traffic view in llContainer plus a newly generated ad
 * in googleAdViewContainer. setTrafficEntry stores the traffic item and hands it to every
 * DetailViewAbstract child.
 */
package de.lanteto.android.activities.detail;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.lanteto.android.R;
import de.lanteto.android.googlead.GoogleAdHandler;
import de.lanteto.android.result.SearchResultTrafficItem;
import de.lanteto.android.utils.LogWrapper;

public class DetailActivityTrafficScreen {

    private static final String LOG_TAG = DetailActivityTrafficScreen.class.getSimpleName();

    // the activity
    private DetailActivityInterface mDetailActivity;

    // view holding the different views
    private LinearLayout mViewContainer;
    
    // data to display
    private SearchResultTrafficItem mTrafficEntry;

    /**
     * create the traffic screen
     * 
     * @param detailActivity the hosting detail activity
     */
    public DetailActivityTrafficScreen(DetailActivityInterface detailActivity) {

        mDetailActivity = detailActivity;

        mViewContainer = (LinearLayout) mDetailActivity.getActivity().findViewById(R.id.llContainer);

        DetailViewAbstract view;

        // add traffic view
        view = new DetailViewTraficJam(mDetailActivity);
        // Added with the container's default layout parameters.
        mViewContainer.addView(view);

        // The ad container is emptied first, so the new ad replaces any existing one instead of
        // being added next to it.
        GoogleAdHandler googleAdHandler = new GoogleAdHandler(null, mDetailActivity.getActivity());
        ((ViewGroup) mDetailActivity.getActivity().findViewById(R.id.googleAdViewContainer)).removeAllViews();
        ((ViewGroup) mDetailActivity.getActivity().findViewById(R.id.googleAdViewContainer)).addView(googleAdHandler.generateAdView(0));
        
    }

    /**
     * update all views with new data
     */
    private void updateViews() {

        int childCount = mViewContainer.getChildCount();
        // A ClassCastException stops the loop, leaving the remaining children with their old data.
        for (int x = 0; x < childCount; x++) {
            try {
                if (mViewContainer.getChildAt(x) instanceof DetailViewAbstract) {
                    ((DetailViewAbstract) mViewContainer.getChildAt(x)).setTrafficEntry(mTrafficEntry);
                }
            } catch (ClassCastException e) {
                LogWrapper.d(LOG_TAG, "CaseException in updateViews(): " + e.getMessage());
                break;
            }
        }
    }

    /**
     * Each call immediately pushes the item into the views.
     */
    public void setTrafficEntry(SearchResultTrafficItem trafficEntry) {
        mTrafficEntry = trafficEntry;
        updateViews();
    }

}
