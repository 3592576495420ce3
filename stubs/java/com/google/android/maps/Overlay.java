/* Stand-in for Google Maps v1 (com.google.android.maps.Overlay): something drawn on top of a
 * MapView that may also take its touch events. The defaults draw nothing and handle nothing.
 * Not the real library. */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

    /**
     * Draws this overlay. The default draws nothing.
     */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /**
     * The form MapView calls. The default passes on to the three-argument draw and returns false.
     * The stand-in MapView ignores the result.
     */
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        draw(canvas, mapView, shadow);
        return false;
    }

    /**
     * Returns true when the overlay used the event, which then reaches no other overlay and not
     * the map. The default uses nothing.
     */
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        return false;
    }
}
