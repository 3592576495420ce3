package de.lanteto.android.views;

/**
 * Callback receiving a view's new edges after its layout changed.
 */
public interface OnLayoutChangeListener {

	/** wird ausgelöst falls sich das Layout geändert hat */
	public void onLayoutChange(int left, int top, int right, int bottom);
}
