package de.lanteto.android.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import de.lanteto.android.utils.LogWrapper;

import java.util.List;

/**
 * Helper class for reading location data, provides an easy way to receive the
 * current location
 */

public final class LocationHelper implements LocationListener {

	/**
	 * pRadius is 0 from the listener set with setCurrentAddressListener, the fix accuracy from
	 * getCurrentAddress, and 999999 when no coordinates exist. The address is null in that last
	 * case.
	 */
	public interface ReverseGeoListener {

		public void onCoordsReverseEncoded(Address address, float pRadius);
	}


	/**
	 * Inverse spherical Lambert conformal conic projection. phi0 and phi1 are the standard
	 * parallels, phi2 is the latitude of origin, and lambda0 is the central meridian. An input of
	 * (50000000, 50000000) maps to (0, 0) and yields latitude 46.5 and longitude 6.
	 */
	public static WGSRecord convertKT2WGS84(double x, double y) {

		WGSRecord result = new WGSRecord();

		double Pi4 = Math.PI / 4;
		/* meridian strip this Constant represents the longitude */
		double longNull = 6;

		double x_k = 1.0;
		double r = 6378137.0;
		double latWGS84, longWGS84;

		// The offset is removed and the result divided by 10. For example, 50001000 becomes 100.
		x = (x - 50000000) / 10;
		y = (y - 50000000) / 10;

		// Inverse Lambert conformal conic projection
		double phi0 = toRadians(40);
		double phi1 = toRadians(55);
		double phi2 = toRadians(46.5);
		double lambda0 = toRadians(longNull);
		double n = Math.log(Math.cos(phi0) / Math.cos(phi1))
			/ Math.log(Math.tan(Pi4 + phi1 / 2) / Math.tan(Pi4 + phi0 / 2));
		double F = Math.cos(phi0) * Math.pow(Math.tan(Pi4 + phi0 / 2), n) / n;
		double rho0 = x_k * r * F / Math.pow(Math.tan(Pi4 + phi2 / 2), n);
		double lambda = lambda0 + Math.atan2(x, rho0 - y) / n;
		double rho = Math.sqrt(x * x + (rho0 - y) * (rho0 - y));
		// With these constants n is positive, so this branch is not taken.
		if (n < 0) {
			rho = -rho;
		}
		double phi = 2 * Math.atan(Math.pow(x_k * r * F / rho, 1 / n)) - Math.PI / 2;
		longWGS84 = lambda;
		longWGS84 = toDegrees(longWGS84);
		latWGS84 = phi;
		latWGS84 = toDegrees(latWGS84);

		result.mLongitude = longWGS84;
		result.mLatitude = latWGS84;
		return result;
	}

	private static LocationHelper mInstance;

	private static final String LOG_TAG = "LocationHelper";

	private static final long MINIMUM_DISTANCECHANGE_FOR_UPDATE = 25; // meters

	private static final long MINIMUM_TIME_BETWEEN_UPDATE = 30000; // ms
	private boolean mActive;
	private float mAccuracy;

	private boolean mGpsValid;

	private double mGpsLatitude;

	private double mGpsLongitude;

	private float mGpsAccuracy;

	private boolean mNetValid;

	private double mNetLatitude;

	private double mNetLongitude;

	private float mNetAccuracy;

	private LocationManager mLocationManager;

	private TelephonyManager mTm;

	private ReverseGeoListener mCurrentAddressListener;

	private Geocoder mGeocoder;


	/**
	 * Creates a new location object
	 * 
	 * @param context
	 *            The application context
	 */
	private LocationHelper(Context context) {

		// A null context leaves the managers null. isLocationEnabled then reports false.
		if (context == null) {
			return;
		}

		mActive = false;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		mGpsLatitude = 0.0;
		mGpsLongitude = 0.0;
		mNetLatitude = 0.0;
		mNetLongitude = 0.0;
		mGeocoder = new Geocoder(context);
	}


	private static double toDegrees(double pRadians) {

		return 180 / Math.PI * pRadians;
	}


	/**
	 * Lazily created singleton. It holds the application context, so no activity is retained by
	 * it.
	 */
	public static LocationHelper getInstance(Context context) {

		if (mInstance == null) {

			mInstance = new LocationHelper(context.getApplicationContext());
		}

		return mInstance;
	}


	private static double toRadians(double pDegrees) {

		return pDegrees / (180 / Math.PI);
	}


	private void updateCurrentAddress() {

		if (mCurrentAddressListener != null) {
			// A coordinate of exactly 0.0 is treated as "no fix".
			if (getLatitude() != 0.0 && getLongitude() != 0.0) {

				// Update the current address
				(new Thread(new Runnable() {

					@Override
					public void run() {

						try {
							final List<Address> addresses =
								mGeocoder.getFromLocation(getLatitude(), getLongitude(), 1);
							if (addresses != null && addresses.size() > 0) {
								mCurrentAddressListener.onCoordsReverseEncoded(addresses.get(0),
									0);
							}
						} catch (Exception e) {
							LogWrapper.d(LOG_TAG, "updateCurrentAddress(): " + e);
						}
					}
				})).start();
			} else {
				mCurrentAddressListener.onCoordsReverseEncoded(null, 999999);
			}
		}
	}


	/**
	 * Activate the location helper, it will use the GPS to receive its location
	 * data (if enabled)
	 */
	public void activate() {

		LogWrapper.i(LOG_TAG, "Activate LocationHelper: is already active=" + mActive);

		// Calling this again while active does nothing, so updates are never registered twice.
		if (!mActive) {

			// invalidate the previous fixes
			mNetValid = false;
			mGpsValid = false;

			// ask for gps updates
			if (mLocationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
				// GPS updates at most every 30 s and only after moving 25 m. Network updates are
				// delivered on every change.
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					MINIMUM_TIME_BETWEEN_UPDATE, MINIMUM_DISTANCECHANGE_FOR_UPDATE, this);
			}

			// ask for network updates
			if (mLocationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
					this);
			}

			mActive = true;
		}
	}


	/**
	 * Deactivate the location helper and stop receiving location updates from
	 * the GPS
	 */
	public void deactivate() {

		LogWrapper.i(LOG_TAG, "Deactivate LocationHelper: is activated=" + mActive);

		// Updates are removed only when registered. The coordinates are zeroed either way, so the
		// getters return 0 until a new fix arrives.
		if (mActive) {
			mLocationManager.removeUpdates(this);
		}

		mActive = false;
		mGpsLatitude = 0.0;
		mGpsLongitude = 0.0;
		mNetLatitude = 0.0;
		mNetLongitude = 0.0;
	}


	/**
	 * Retrieve the accuracy of the current position in meters
	 * 
	 * @return The accuracy of the position in meters
	 */
	public float getAccuracy() {

		// A GPS fix takes precedence over a network fix. The result is 0 when neither exists.
		if (mGpsValid) {
			return mGpsAccuracy;
		} else if (mNetValid) {
			return mNetAccuracy;
		}

		return 0;
	}


	public int getCellId() {

		CellLocation location;
		if (mTm != null) {
			location = mTm.getCellLocation();
			if (location != null) {
				if (location instanceof GsmCellLocation) {
					return ((GsmCellLocation) location).getCid();
				}
			}
		}
		// Returns -1 without telephony or when the cell is not a GSM cell.
		return -1;
	}


	/**
	 * Get the current address
	 * 
	 * @param listener
	 *            listener for updates
	 */
	public void getCurrentAddress(final ReverseGeoListener listener) {

		// Only the GPS fix is used here, never the network one. With no GPS fix, the listener is
		// called synchronously on the caller's thread.
		if (mGpsLatitude == 0.0 || mGpsLongitude == 0.0) {
			listener.onCoordsReverseEncoded(null, 999999);
		} else {
			// Update the current address
			(new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						final List<Address> addresses =
							mGeocoder.getFromLocation(mGpsLatitude, mGpsLongitude, 1);
						if (addresses.size() > 0) {
							listener.onCoordsReverseEncoded(addresses.get(0), getAccuracy());
						}
					} catch (Exception e) {
						LogWrapper.d(LOG_TAG, "getCurrentAddress(): " + e);
						listener.onCoordsReverseEncoded(null, 999999);
					}
				}
			})).start();
		}
	}


	public int getLac() {

		GsmCellLocation location;
		if (mTm != null) {
			CellLocation cell = mTm.getCellLocation();
			location = cell instanceof GsmCellLocation ? (GsmCellLocation) cell : null;
			if (location != null) {
				return location.getLac();
			}
		}
		return -1;
	}


	/**
	 * @param minTime
	 *            Only return location info that is less than minTime old
	 * @return The last known GPS location or null if the location is too old
	 */
	public android.location.Location getLastKnownGpsLocation(long minTime) {

		android.location.Location location;

		location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		// Location too old
		if (location != null && System.currentTimeMillis() - location.getTime() >= minTime) {
			location = null;
		}

		return location;
	}


	/**
	 * Get the latitude of this location in degrees
	 * 
	 * @return Latitude of the location
	 */
	public double getLatitude() {

		// Same precedence as getAccuracy: GPS, then network, then 0.
		if (mGpsValid) {
			return mGpsLatitude;
		} else if (mNetValid) {
			return mNetLatitude;
		}

		return 0;
	}


	/**
	 * Get the longitude of this location in degrees
	 * 
	 * @return Longitude of the location
	 */
	public double getLongitude() {

		if (mGpsValid) {
			return mGpsLongitude;
		} else if (mNetValid) {
			return mNetLongitude;
		}

		return 0;
	}


	public boolean isActive() {

		return mActive;
	}


	/**
	 * Checks if the user has activated location based service through the
	 * System settings
	 * 
	 * @return True if location based services are enabled
	 */
	public boolean isLocationEnabled() {

		final LocationManager locationManager = mLocationManager;

		boolean gpsEnabled = false;
		boolean networkEnabled = false;
		if (locationManager != null) {
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}

		// True if either provider is switched on. Whether a fix is actually available is not
		// checked.
		if (gpsEnabled || networkEnabled) {
			return true;
		}

		return false;
	}


	@Override
	public void onLocationChanged(android.location.Location location) {

		LogWrapper.d(LOG_TAG, "onLocationChanged");

		// Providers are matched ignoring case. A fix from any other provider changes no state but
		// still triggers an address update.
		if (location.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
			mGpsLatitude = location.getLatitude();
			mGpsLongitude = location.getLongitude();
			mGpsAccuracy = location.getAccuracy();
			mGpsValid = true;

			LogWrapper.d(LOG_TAG, "GPS-Lat: " + mGpsLatitude);
			LogWrapper.d(LOG_TAG, "GPS-Long: " + mGpsLongitude);
			LogWrapper.d(LOG_TAG, "GPS-Accuracy: " + mGpsAccuracy);
		} else if (location.getProvider().equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
			mNetLatitude = location.getLatitude();
			mNetLongitude = location.getLongitude();
			mNetAccuracy = location.getAccuracy();
			mNetValid = true;

			LogWrapper.d(LOG_TAG, "Net-Lat: " + mNetLatitude);
			LogWrapper.d(LOG_TAG, "Net-Long: " + mNetLongitude);
			LogWrapper.d(LOG_TAG, "Net-Accuracy: " + mNetAccuracy);
		}
		LogWrapper.d(LOG_TAG, "------------------");

		updateCurrentAddress();
	}


	@Override
	public void onProviderDisabled(String provider) {

	}


	@Override
	public void onProviderEnabled(String provider) {

	}


	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}


	public void setCurrentAddressListener(ReverseGeoListener listener) {

		mCurrentAddressListener = listener;
		// Setting a listener fires an update at once. Without coordinates, this calls it
		// synchronously with null.
		updateCurrentAddress();
	}
}
