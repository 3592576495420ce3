/*
 * LinearLayout that forwards its layout passes and size changes to optional listeners. It also
 * detects a keyboard hide: the last key event seen before the input method is remembered, and if
 * the next layout follows a BACK key, onKeyboardHide fires. Each listener slot holds one listener,
 * and passing null turns it off.
 */
package de.lanteto.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout{
    private OnKeyboardHideListener mOnKeyboardHideListener;
    private OnSizeChangedListener mOnSizeChangedListener;
    /**
     * Set by each pre-IME key event and cleared on the next layout while a keyboard listener is
     * set.
     */
    private KeyEvent mLastKeyEvent;
    private LayoutSizeChangedListener mLayoutSizeChangedListener;
    
    public CustomLinearLayout(Context context) {
        super(context);
    }
    
    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Only records the event; dispatch continues unchanged.
        mLastKeyEvent = event;
        return super.dispatchKeyEventPreIme(event);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Fires on every layout pass, changed or not, with the layout's bounds in its parent.
        if (mLayoutSizeChangedListener != null) {
            mLayoutSizeChangedListener.onLayoutSizeChanged(l, t, r, b);
        }
        if (mOnKeyboardHideListener != null) {
            // Hiding the keyboard with BACK triggers a relayout, which this pairing of key and
            // layout detects.
            if (mLastKeyEvent != null && mLastKeyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                mOnKeyboardHideListener.onKeyboardHide();
            }
            // Cleared after each checked layout so one BACK press fires at most once. Without a
            // keyboard listener the event is kept.
            mLastKeyEvent = null;
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOnSizeChangedListener != null) {
            mOnSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }
    
    public void setLayoutSizeChangedListener(LayoutSizeChangedListener listener) {
        mLayoutSizeChangedListener = listener;
    }
    
    public void setOnKeyboardHideListener(OnKeyboardHideListener onKeyboardHideListener) {
        mOnKeyboardHideListener = onKeyboardHideListener;
    }
    
    public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
        mOnSizeChangedListener = onSizeChangedListener;
    }
    
    /**
     * An interface which contains callback methods if layout was resized.<br/>
     * Resizing can usually happen if onScreenKeyboard was shown or hidden
     * and/or KeyEvents
     */
    public interface LayoutSizeChangedListener {
        public void onLayoutSizeChanged(int l, int t, int r, int b);
    }
    
    /**
     * Receives the new and old sizes from onSizeChanged, which fires only when the size actually
     * differs.
     */
    public interface OnSizeChangedListener {
        public void onSizeChanged(int w, int h, int oldw, int oldh);
    }
    
}
