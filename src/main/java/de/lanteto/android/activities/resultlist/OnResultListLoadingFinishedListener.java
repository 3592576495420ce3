package de.lanteto.android.activities.resultlist;

/**
 * Listener that is notified when the result list has finished loading.
 */
public interface OnResultListLoadingFinishedListener {

	/**
	 * Carries no data; it only signals that loading has finished.
	 */
	public void onResultListLoadingFinished();

}
