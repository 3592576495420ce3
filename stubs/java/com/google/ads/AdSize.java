/* Stand-in for the old AdMob SDK (com.google.ads.AdSize): the size of an ad; only the banner
 * size. Not the real library. */
package com.google.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
