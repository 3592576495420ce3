/* Stand-in for the old AdMob SDK (com.google.ads.AdView): the view an ad banner would appear in.
 * There is no ad service behind it: it stays empty, and every loadAd is reported to the listener
 * as failed with NO_FILL. Not the real library. */
package com.google.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {

    private AdListener mAdListener;

    /**
     * Size and ad unit are not used: no ad is ever shown.
     */
    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /**
     * Tells the listener, at once and on the calling thread, that no ad came.
     */
    public void loadAd(AdRequest request) {
        if (mAdListener != null) {
            mAdListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
        }
    }
}
