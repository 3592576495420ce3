/* Stand-in for the old AdMob SDK (com.google.ads.Ad): marks something that shows ads, as passed
 * to an AdListener. Not the real library. */
package com.google.ads;

public interface Ad {
}
