/*
 * Supplies banner ad views for a search result list and reports, once both the search result and
 * the local offers result have arrived, where the second list banner goes. generateAdView builds
 * one AdView per ad unit key, caches it, and on later calls detaches the cached view from its old
 * parent so it can be added elsewhere. setSearchResult and setLocalOffersResult may arrive in
 * either order; each records that its result came in, and the listeners are notified when the
 * second one arrives and the search result has items. A small AdListener hides a banner that
 * failed to load and shows it again once an ad arrives.
 */
package de.lanteto.android.googlead;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import de.lanteto.android.customizer.Customizer;
import de.lanteto.android.localoffers.LocalOffersSearchResult;
import de.lanteto.android.result.SearchResult;
import de.lanteto.android.search.BaseSearch;
import de.lanteto.android.utils.LogWrapper;

import java.util.ArrayList;
import java.util.Hashtable;

public class GoogleAdHandler
{

    /**
     * Keys into the map returned by Customizer.getGoogleAdUnits, whose values are cast to the ad
     * unit id string.
     */
    public static final int               AD_UNIT_DETAIL  = 0;
    public static final int               AD_UNIT_LIST_1  = 1;
    public static final int               AD_UNIT_LIST_2  = 2;

    private static final String           LOG_TAG         = GoogleAdHandler.class.getSimpleName();

    private SearchResult                  mSearchResult;

    private ArrayList<OnResultListContentLoadingFinishedListener> mOnResultListContentLoadingFinishedListeners;

    private LocalOffersSearchResult       mLocalOffersSearchResult;
    private BaseSearch                    mBaseSearch;
    private Activity                      mActivity;
    /**
     * One AdView per ad unit key, kept for reuse, so each unit's banner is created and loaded once
     * per handler rather than on every list rebuild.
     */
    private Hashtable<Integer, AdView>    mCachedAdViews  = new Hashtable<Integer, AdView>();

    private boolean                       mSearchResultReceived;
    private boolean                       mLocalOffersResultReceived;
    /**
     * Stays -1 until a non-empty search result sets it.
     */
    private int                           mListBanner2ItemIndex;

    public GoogleAdHandler(BaseSearch baseSearch, Activity activity)
    {
        mOnResultListContentLoadingFinishedListeners = new ArrayList<OnResultListContentLoadingFinishedListener>();

        mListBanner2ItemIndex = -1;
        mBaseSearch = baseSearch;
        mActivity = activity;
    }

    public void addOnResultListContentLoadingFinishedListener(OnResultListContentLoadingFinishedListener listener)
    {
        mOnResultListContentLoadingFinishedListeners.add(listener);
    }

    public AdView generateAdView(final int adUnit)
    {
        // Without configured ad units no ad view is built and callers receive null.
        if (Customizer.getGoogleAdUnits() == null)
        {
            return null;
        }

        final AdView adView;

        if ((adView = mCachedAdViews.get(Integer.valueOf(adUnit))) == null)
        {
            final AdView newAdView = new AdView(mActivity, AdSize.BANNER, (String) Customizer.getGoogleAdUnits().get(
                    Integer.valueOf(adUnit)));

            // Full width and 50 density-independent pixels high, converted to pixels for the
            // screen; at density 1.5 that is 75 pixels.
            newAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, mActivity.getResources().getDisplayMetrics())));
            newAdView.setAdListener(new AdViewHandler(newAdView));

            mCachedAdViews.put(Integer.valueOf(adUnit), newAdView);
            // Initiate a generic request to load it with an ad
            newAdView.loadAd(new AdRequest());

            return newAdView;
        }
        else
        {
            final ViewParent parent;

            // An Android view can have only one parent, so the cached banner is removed from the
            // container that showed it before it is returned for another one.
            if ((parent = adView.getParent()) != null && parent instanceof ViewGroup)
            {
                ((ViewGroup) parent).removeView(adView);

                LogWrapper.d(LOG_TAG, "detaach ad view from parent");

                return adView;
            }

        }

        return adView;
    }

    public int getListBanner2ItemIndex()
    {

        return mListBanner2ItemIndex;
    }

    public void notifyListeners()
    {
        for (OnResultListContentLoadingFinishedListener listener : mOnResultListContentLoadingFinishedListeners)
        {
            // Computed inside the loop but the same for every listener: true only when a local
            // offers result exists with at least one data item.
            boolean hasLocalOffers = false;
            if (mLocalOffersSearchResult != null && mLocalOffersSearchResult.getLocalOffersDataItems().size() > 0)
            {
                hasLocalOffers = true;
            }

            listener.onResultListContentLoadingFinished(hasLocalOffers, mBaseSearch, mListBanner2ItemIndex, mActivity);
        }
    }

    public void setLocalOffersResult(LocalOffersSearchResult localOffersSearchResult)
    {
        mLocalOffersResultReceived = true;
        mLocalOffersSearchResult = localOffersSearchResult;

        // Acts only when the search result already came in with items; the banner index then moves
        // one further. Example: 20 result entries give 21 in setSearchResult, and local offers
        // arriving afterwards make it 22. If local offers arrive first, nothing happens here and
        // the index is still 21 when setSearchResult notifies.
        if (mSearchResultReceived && mSearchResult != null && mSearchResult.getItemCount() > 0)
        {
            mListBanner2ItemIndex++;
            notifyListeners();
        }
    }

    public void setSearchResult(SearchResult searchResult)
    {
        mSearchResultReceived = true;
        mSearchResult = searchResult;

        if (mSearchResult != null && mSearchResult.getItemCount() > 0)
        {
            // Set only on the first non-empty search result; later calls keep the existing value.
            if (mListBanner2ItemIndex == -1)
            {
                mListBanner2ItemIndex = mSearchResult.getResultList().size() + 1;
            }

            if (mLocalOffersResultReceived)
            {
                notifyListeners();
            }

        }
    }

    /**
     * Toggles the banner's visibility from the ad load outcome; the remaining callbacks do
     * nothing.
     */
    private class AdViewHandler implements AdListener
    {

        private AdView mAdView;

        public AdViewHandler(AdView adView)
        {
            mAdView = adView;
        }

        @Override
        public void onDismissScreen(Ad ad)
        {

        }

        @Override
        public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode)
        {
            mAdView.setVisibility(View.GONE);
        }

        @Override
        public void onLeaveApplication(Ad ad)
        {

        }

        @Override
        public void onPresentScreen(Ad ad)
        {

        }

        @Override
        public void onReceiveAd(Ad ad)
        {
            mAdView.setVisibility(View.VISIBLE);
        }

    }
}
