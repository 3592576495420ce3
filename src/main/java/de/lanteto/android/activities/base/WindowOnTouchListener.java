package de.lanteto.android.activities.base;

import android.view.View;

/**
 * Receives touches on the window wrapper; the returned value decides whether the event is
 * consumed.
 */
public interface WindowOnTouchListener {

    /**
     * Callback for touch events on the main window
     * 
     * @param v
     * @return true if the event was handled, false otherwise
     */
    public boolean onTouch(View v);
}
