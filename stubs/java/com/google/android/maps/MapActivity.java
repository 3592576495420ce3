/* Stand-in for Google Maps v1 (com.google.android.maps.MapActivity): the activity base class that
 * hosts a MapView. It adds nothing to android.app.Activity except the abstract route query.
 * Not the real library. */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    /**
     * Whether the activity currently shows a route. The stand-in never asks; subclasses must still
     * answer.
     */
    protected abstract boolean isRouteDisplayed();
}
