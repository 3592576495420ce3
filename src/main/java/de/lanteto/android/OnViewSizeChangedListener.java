package de.lanteto.android;

/**
 * The implementation of this interface is notification of size changes.
 */
public interface OnViewSizeChangedListener {
	/**
	 * Used to notify the receiver on size changes.
	 *
	 * @param iWidth
	 *            the actual width
	 * @param iHeight
	 *            the actual height
	 */
	void onSizeChanged(final int iWidth, final int iHeight);
}
