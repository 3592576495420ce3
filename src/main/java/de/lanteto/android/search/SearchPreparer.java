/*
 * Gives a BaseSearch a position and then tells the caller through OnSearchObjectPreparedListener.
 * When the Locator is active, the search keeps coordinates it already has or gets new ones. It
 * first tries a recent last known GPS fix, and otherwise polls LocationHelper on a worker thread
 * behind a cancelable progress dialog. When the Locator is inactive, its address is used as is or
 * resolved first through AddressResolver. The worker thread and the creating thread share the
 * volatile coordinate and stop fields, and GPS results come back through mGPSHandler.
 */
package de.lanteto.android.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import de.lanteto.android.R;
import de.lanteto.android.dialogs.CustomDialog;
import de.lanteto.android.location.LocationHelper;
import de.lanteto.android.location.Locator;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Utils;

public class SearchPreparer {
	////////////////////////////////////////////////////////////////////////
	// interfaces
	////////////////////////////////////////////////////////////////////////

	public interface OnSearchObjectPreparedListener {
		public void onSearchObjectPrepared();
	}

	public interface OnChancelListener {
		public void onCancel();
	}

	////////////////////////////////////////////////////////////////////////
	// listeners
	////////////////////////////////////////////////////////////////////////

	private OnSearchObjectPreparedListener  mOnSearchObjectPreparedListener;

	/**
	 * Called when the user cancels the GPS wait, directly from the worker thread rather than
	 * through the handler. May be null.
	 */
	private OnChancelListener mOnChancelListener;
	
	////////////////////////////////////////////////////////////////////////
	// members
	////////////////////////////////////////////////////////////////////////
	
	private LocationHelper mLocationHelper;

	/**
	 * Created along with the object, so it posts to the looper of the thread that constructs the
	 * SearchPreparer.
	 */
	private Handler mGPSHandler = new Handler();

	private Activity mActivity;

	private BaseSearch mSearch;

	private ProgressDialog mProgressDialog;

	/**
	 * 0 in both coordinates means no position yet. The polling loop and
	 * updateSearchWithCurrentLocation both rely on that.
	 */
	private volatile double mLongitude = 0;

	private volatile double mLatitude = 0;

	private volatile boolean mStopWaitingForGPS;

	////////////////////////////////////////////////////////////////////////
	// Construction
	////////////////////////////////////////////////////////////////////////

	public SearchPreparer(Activity activity) {
		this.mActivity = activity;
	}

	////////////////////////////////////////////////////////////////////////
	// runnables
	////////////////////////////////////////////////////////////////////////

	private Runnable updateSearchWithCurrentLocation = new Runnable() {
		// Runs on mGPSHandler's thread. It always closes the progress dialog, but copies the
		// coordinates into the search and calls the prepared listener only when both are nonzero.
		@Override
		public void run() {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (mLongitude != 0 && mLatitude != 0) {
				mSearch.setLongitude(mLongitude);
				mSearch.setLatitude(mLatitude);
				mOnSearchObjectPreparedListener.onSearchObjectPrepared();
			}
		}
	};

	////////////////////////////////////////////////////////////////////////
	// public methods
	////////////////////////////////////////////////////////////////////////

	public void prepareSearch(BaseSearch search, final Locator locator, OnSearchObjectPreparedListener onSearchObjectPreparedListener, OnChancelListener onChancelListener) {
		
		LogWrapper.d("SearchPreparer", "onCancelListener: " + onChancelListener);
		
		this.mSearch = search;
		this.mOnSearchObjectPreparedListener = onSearchObjectPreparedListener;
		this.mOnChancelListener = onChancelListener;
		
		// When location services are off, nothing further happens here and neither listener is
		// called.
		if (locator.isActive()) {
			mLocationHelper = LocationHelper.getInstance(mActivity);

			if (mLocationHelper.isLocationEnabled()) {
				// Only strictly positive latitude and longitude count as already present; any
				// other value leads to a fetch.
				if (mSearch.getLatitude() > 0 && mSearch.getLongitude() > 0) {
					mLongitude = mSearch.getLongitude();
					mLatitude = mSearch.getLatitude();
					mOnSearchObjectPreparedListener.onSearchObjectPrepared();
				} else {
					fetchCurrentLocation();
				}
			}

		} else {
			// A location with a non-empty address id is used directly. Otherwise the address is
			// resolved first, and the listener is called only if that succeeds.
			if (locator.getLocation().mAddressId != null && locator.getLocation().mAddressId.length() > 0) {
				mSearch.setLocation(locator.getLocation());
				mOnSearchObjectPreparedListener.onSearchObjectPrepared();
			} else {

				AddressResolver resolver = new AddressResolver(mActivity, new AddressResolver.OnAddressResolvedListener() {
					@Override
					public void onAddressResolved(boolean success, String message) {

						if (success) {
							mSearch.setLocation(locator.getLocation());
							mOnSearchObjectPreparedListener.onSearchObjectPrepared();
						} else {
							// A failed resolve that comes with a message shows it in a dialog.
							// Without a message the failure produces no dialog and no listener
							// call.
							if (message != null && message.length() > 0) {
								Bundle bundle = new Bundle();
								bundle.putString("message", message);
								CustomDialog.showDialog(mActivity, bundle, null, null);
							}
						}
					}
				});

				if (Utils.useTabletLayout(mActivity)) {
					resolver.resolveAddress(locator, 1);
				} else {
					resolver.resolveAddress(locator, 0);
				}
			}
		}
	}

	////////////////////////////////////////////////////////////////////////
	// private methods
	////////////////////////////////////////////////////////////////////////

	private void fetchCurrentLocation() {

		if (mSearch.mLastKnownLocationMaxAge > -1) {
			// a negative mLastKnownLocationMaxAge skips the last known location
			// and waits for a fresh position instead
			Location lastKnownLocation = mLocationHelper.getLastKnownGpsLocation(mSearch.mLastKnownLocationMaxAge);

			// A fresh enough fix also finishes through the handler, so the prepared listener is
			// called asynchronously in both cases.
			if (lastKnownLocation != null) {
				mLongitude = lastKnownLocation.getLongitude();
				mLatitude = lastKnownLocation.getLatitude();

				mGPSHandler.post(updateSearchWithCurrentLocation);
				return;
			}
		}

		startProgressDialog(mActivity.getString(R.string.waitingForGPSPosition));

		new Thread() {
			@Override
			public void run() {
				// Reset here so that a cancel or position from an earlier wait does not end this one at once.
				mStopWaitingForGPS = false;
				mLongitude = 0;
				mLatitude = 0;
				// Polls every 500 ms and ends once either coordinate is nonzero or the dialog was
				// canceled. When no dialog is shown, as with mRunInBackground, only a position
				// ends the wait.
				while (mLongitude == 0 && mLatitude == 0 && !mStopWaitingForGPS) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					mLongitude = mLocationHelper.getLongitude();
					mLatitude = mLocationHelper.getLatitude();
				}
				LogWrapper.d("SearchPreparer", "mStopWaitingForGPS = " + mStopWaitingForGPS + " mOnChancelListener = " + mOnChancelListener);
				// A cancel reports to OnChancelListener on this worker thread and skips the
				// prepared listener.
				if (mStopWaitingForGPS) {
					if (mOnChancelListener != null) {
						mOnChancelListener.onCancel();
					}
				} else {
					mGPSHandler.post(updateSearchWithCurrentLocation);
				}
			}
		}.start();
	}

	private void startProgressDialog(String message) {
		// Background searches get no dialog, so the user cannot cancel their wait for a position.
		if (!mSearch.mRunInBackground) {
			mProgressDialog = CustomDialog.showProgressDialog(null, message, new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					mStopWaitingForGPS = true;
				}
			}, mActivity, false);
		}
	}
}
