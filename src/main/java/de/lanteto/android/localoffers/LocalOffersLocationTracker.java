package de.lanteto.android.localoffers;

import android.location.Location;

/**
 * Tracks the current location and direction relative to a destination.
 */
public class LocalOffersLocationTracker {
	private static final String LOG_TAG = LocalOffersLocationTracker.class.getSimpleName();

	/** status ok */
	public static int TRACKER_STATUS_OK = 0;
	
	/** status error */
	public static final int TRACKER_STATUS_ERROR = 1;
	
	/** status no compass */
	public static final int TRACKER_STATUS_NO_COMPASS = 2;
	
	/** status compass available */
	public static final int TRACKER_STATUS_COMPASS = 3;

	/** the destination */
	private Location mDestinationLocation = null;

	/** the current location */
	private Location mCurrentLocation = null;

	/** the current direction */
	private Float mCurrentDirection = null;
	
	/** the current status */
	private int mCurrentStatus = TRACKER_STATUS_OK;
	
	/** has compass */
	private boolean mHasCompass = true;

	/** callback */
	private OnLocationUpdateListener mListener = null;

	/** 
	 * Interface that has to be implemented by the listeners.
	 */
	public interface OnLocationUpdateListener {
		/**
		 * Called with the distance and relative bearing to the destination.
		 * 
		 * @param dist The distance.
		 * @param relBearing The relative bearing.
		 */
		void onLocationUpdate(double dist, float relBearing);
		
		/**
		 * The status has changed.
		 * 
		 * @param status The new status code.
		 */
		void onStatusChanged(int status);
	}

	/**
	 * Set the callback.
	 * 
	 * @param listener The callback.
	 */
	public void setOnLocationUpdateListener(OnLocationUpdateListener listener) {
		mListener = listener;
	}

	/**
	 * @return The registered callback.
	 */
	public OnLocationUpdateListener getOnLocationUpdateListener() {
		return mListener;
	}

	/**
	 * Shorthand to set the destination {@link Location}.
	 * 
	 * @param longitude The longitude.
	 * @param latitude The latitude.
	 */
	public LocalOffersLocationTracker(double longitude, double latitude) {
		// The constructor takes the longitude first, then the latitude. This fixed destination is
		// what every distance and bearing is measured against.
		mDestinationLocation = new Location("custom_provider");
		mDestinationLocation.setLongitude(longitude);
		mDestinationLocation.setLatitude(latitude);
	}

	/**
	 * Calculates the distance between the two {@link Location}s / relative bearing between the both locations and
	 * relative bearing between current direction and way to destination.
	 */
	private void calculateAndReport() {
		// Nothing is reported until both a direction and a location have arrived. The destination
		// is always set by the constructor.
		if ((mCurrentDirection == null) || (mCurrentLocation == null)) {
			return;
		}

		double dist = mCurrentLocation.distanceTo(mDestinationLocation);

		//0 is north
		float northPos = mCurrentDirection;
		
		// Negative headings are shifted into 0..360 so they can be subtracted from the bearing;
		// for example -90 becomes 270.
		if (mCurrentDirection < 0) {
			northPos = 360 + mCurrentDirection;
		} else {
			northPos = mCurrentDirection + 0;
		}
		
		// bearingTo gives degrees in -180..180, so negative values are shifted the same way; for
		// example -45 becomes 315.
		float bearing = mCurrentLocation.bearingTo(mDestinationLocation);
		if (bearing < 0) {
			bearing = 360 + bearing;
		}

		// This is the clockwise turn from the current heading to the destination. For example,
		// bearing 30 with heading 350 gives -320, which is corrected to 40.
		float relBea = bearing - northPos;
		
		if (relBea < 0) {
			relBea = 360 + relBea;
		}
		
		if (mListener != null) {
			// A successful report after an error switches back to OK. The listener hears the
			// status change once, just before the update.
			if (mCurrentStatus != LocalOffersLocationTracker.TRACKER_STATUS_OK) {
				mCurrentStatus = LocalOffersLocationTracker.TRACKER_STATUS_OK;
				mListener.onStatusChanged(LocalOffersLocationTracker.TRACKER_STATUS_OK);
			}
			mListener.onLocationUpdate(dist, relBea);
		}
	}

	/**
	 * Update the direction.
	 * 
	 * @param direction The update.
	 */
	public void updateDirection(float direction) {
		mCurrentDirection = new Float(direction);
		calculateAndReport();
	}

	/**
	 * Update the location.
	 * 
	 * @param location The update.
	 */
	public void updateLocation(Location location) {
		// The given Location is copied into the tracker's own object, so the caller may reuse its
		// instance.
		if (mCurrentLocation == null) {
			mCurrentLocation = new Location(location);
		} else {
			mCurrentLocation.set(location);
		}
		calculateAndReport();
	}

	/**
	 * The GPS / Network is not available.
	 */
	public void gpsUnavailable() {
		// This stays in effect until the next successful report, which resets it to OK.
		mCurrentStatus = LocalOffersLocationTracker.TRACKER_STATUS_ERROR;
		
		if (this.mListener != null) {
			mListener.onStatusChanged(LocalOffersLocationTracker.TRACKER_STATUS_ERROR);
		}
	}
	
	/**
	 * Does the device has a compass?
	 * 
	 * @return Yes or no?
	 */
	public boolean hasCompass() {
		return mHasCompass;
	}
	

	/**
	 * The listener is notified on every call, even if the value is unchanged. mCurrentStatus is
	 * not touched, so getStatus only ever returns OK or ERROR.
	 */
	public void setHasCompass(boolean value) {
		this.mHasCompass = value;
		
		if (mListener != null) {
			if (!mHasCompass) {
				mListener.onStatusChanged(LocalOffersLocationTracker.TRACKER_STATUS_NO_COMPASS);
			} else {
				mListener.onStatusChanged(LocalOffersLocationTracker.TRACKER_STATUS_COMPASS);
			}
		}
	}
	
	public int getStatus() {
		return mCurrentStatus;
	}
}
