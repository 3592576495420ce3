/* Stand-in for the old AdMob SDK (com.google.ads.AdRequest): a request for an ad, and the reasons
 * one can fail. Not the real library. */
package com.google.ads;

public class AdRequest {

    public enum ErrorCode {
        /** The ad service had no ad to give. */
        NO_FILL
    }

    public AdRequest() {
    }
}
