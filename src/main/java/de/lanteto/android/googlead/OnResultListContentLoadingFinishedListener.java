/*
 * Callback from GoogleAdHandler carrying whether local offers exist, the search, the second
 * banner's list index and the activity.
 */
package de.lanteto.android.googlead;

import android.app.Activity;

import de.lanteto.android.search.BaseSearch;

public interface OnResultListContentLoadingFinishedListener
{

    public void onResultListContentLoadingFinished(boolean hasLocalOffersResult, BaseSearch baseSearch,
            int listBanner2ItemIndex, Activity activity);

}
