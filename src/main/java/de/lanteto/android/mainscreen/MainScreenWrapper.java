/*
 * Flipper that hands every touch event to the Lanteto instance given in setCustomOnTouchListener.
 * Both interception and its own touch handling call that instance's onTouchEvent, so its return
 * value decides whether child views see the gesture; the instance must be set before touches
 * arrive.
 */
package de.lanteto.android.mainscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import de.lanteto.android.Lanteto;

class MainScreenWrapper extends ViewFlipper {

    private Lanteto mMainScreen;

    public MainScreenWrapper(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MainScreenWrapper(final Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        return mMainScreen.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        return mMainScreen.onTouchEvent(ev);
    }

    public void setCustomOnTouchListener(final Lanteto mainScreen) {
        mMainScreen = mainScreen;
    }
}
