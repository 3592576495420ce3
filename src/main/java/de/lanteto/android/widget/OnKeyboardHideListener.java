/*
 * Callback the custom layouts fire when a layout pass follows a BACK key.
 */
package de.lanteto.android.widget;

public interface OnKeyboardHideListener {
	
	public void onKeyboardHide();
	
}
