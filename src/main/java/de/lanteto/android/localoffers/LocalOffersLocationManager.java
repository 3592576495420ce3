package de.lanteto.android.localoffers;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Surface;

import de.lanteto.android.location.LocationHelper;
import de.lanteto.android.utils.LogWrapper;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * This class manage the location functionallity of the LocalOffers app view.
 * 
 */
public class LocalOffersLocationManager {
	
	/**
	 * The log tag for this class.
	 */
	private static final String LOG_TAG = LocalOffersLocationManager.class.getSimpleName();
	
	/**
	 * The listener for location events.
	 */
	private LocationListener mListener;
	
	/**
	 * The listener for sensor events.
	 */
	private SensorEventListener mSensorListener;
	
	/**
	 * The Activiy to manage the location for.
	 */
	private Activity mActivity;
	
	/**
	 * The location helper interface for getting a location.
	 */
	private LocationHelper mLocationHelper;
	
	/**
	 * The location manager object to manage the gps data.
	 */
	private LocationManager mLocationManager;
	
	/**
	 * The sensor manager object to manage the sensor data.
	 */
	private SensorManager mSensorManager;
	
	/**
	 * The current location.
	 */
	private Location mCurrentLocation = null;
	
	/**
	 * The accelerometer data.
	 */
	private float[] mAccelData = null;
	
	/**
	 * The gravity data.
	 */
	private float[] mGravityData = null;
	
	/**
	 * The magnetic data.
	 */
	private float[] mMagneticData = null;
	
	/**
	 * the filter value.
	 */
	private static final float UPDATE_INTERVAL_DISTANCE = 0f;
	
	/**
	 * The time interval between the updates.
	 */
	private static final long UPDATE_INTERVAL_TIME = 100;
	
	/**
	 * The hashtable with all tracker items.
	 */
	private Hashtable<String, LocalOffersLocationTracker> mTrackerList;
	
	/**
	 * The singleton object.
	 */
	private static LocalOffersLocationManager mInstance = null;
	
	/**
	 * The flag for pause the updates.
	 */
	private boolean mPauseUpdates = false;
	
	/**
	 * The flag for location updates.
	 */
	private boolean mListenerRegistered = false;

	/**
	 * The flag for gravity update.
	 */
	private boolean mHasGravity = true;
	
	/**
	 * The flag for the accelerometer update.
	 */
	private boolean mHasAccelerometer = true;
	
	/**
	 * THe flag for magnetic update.
	 */
	private boolean mHasMagnetic = true;

	/**
	 * The constructor mananging any of the modules.
	 * 
	 * @param pActivity
	 * 					the activity to manage the location and sensor informations for.			
	 */
	private LocalOffersLocationManager(Activity pActivity) {
		// Process-wide singleton. Each later getInstance call replaces the kept activity with the
		// one it is given.
		mActivity = pActivity;
		mLocationManager = (LocationManager)mActivity.getSystemService(Context.LOCATION_SERVICE);
		mTrackerList = new Hashtable<String, LocalOffersLocationTracker>();
		
		mListener = createLocationListener();
		
		mSensorManager = (SensorManager)mActivity.getSystemService(Context.SENSOR_SERVICE);
		
		mSensorListener = createSensorListener();
	}
	
	/**
	 * This method manages all locations for the LocalOffers view module.
	 * 
	 * @return The LocationListener with the different locations.
	 */
	private LocationListener createLocationListener() {
		LocationListener lListener = new LocationListener() {
			
			@Override
			public void onLocationChanged(Location pLocation) {
				
				// The fix is copied into one reused Location object.
				if(mCurrentLocation == null)
				{
					mCurrentLocation = new Location(pLocation);
				}
				else
				{
					mCurrentLocation.set(pLocation);
				}
				
				// While paused the fix is still stored, but no tracker is notified.
				if(!mPauseUpdates)
				{
				
					Iterator<LocalOffersLocationTracker> lIte = mTrackerList.values().iterator();
					
					while(lIte.hasNext())
					{
						LocalOffersLocationTracker lTracker = lIte.next();
						lTracker.updateLocation(pLocation);
					}
				}
			}
			
			@Override
			public void onProviderDisabled(String provider) {
				
				// Losing the provider pauses updates, stops the sensors and marks every tracker
				// unavailable. Re-enabling it tells no tracker; they hear only through later
				// updates.
				mPauseUpdates = true;
				stopCompassUpdates();															
				
				Iterator<LocalOffersLocationTracker> lIte = mTrackerList.values().iterator();	
												
				while(lIte.hasNext())
				{
					LocalOffersLocationTracker lTracker = lIte.next();
					lTracker.gpsUnavailable();
				}				
				
			}
			
			@Override
			public void onProviderEnabled(String provider) {
				mPauseUpdates = false;
				startCompassUpdates();
			}
			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {

			}
		};
		return lListener;
	}
	
	private SensorEventListener createSensorListener() {
		
		SensorEventListener lListener = new SensorEventListener() {
			
			@Override
			public void onSensorChanged(SensorEvent event) {
				
				if (event.sensor.getType() == Sensor.TYPE_GRAVITY)
				{
					// The first sample is stored as it comes, because lowPass returns a copy of
					// the input when there is no earlier value.
					mGravityData = lowPass( event.values , mGravityData );
				}
				else if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
				{
					mAccelData = lowPass( event.values , mAccelData );
				}
				else if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
				{
					if(mMagneticData == null)
					{
						mMagneticData = new float[3];
					}
					// Magnetic values are not filtered; only the first three components are
					// copied.
					System.arraycopy( event.values , 0 , mMagneticData , 0 , 3 );
				}
				
				// A heading needs magnetic data plus gravity or accelerometer data; until both
				// kinds have arrived, nothing is sent.
				if((mAccelData != null ||
						mGravityData != null)
						&& mMagneticData != null)
				{
					// compute rotation matrix
			        float rotation[] = new float[9];
			        boolean rotOK = false;
			        
			        // prefer gravity data, fall back to the accelerometer
			        if (mGravityData != null) {
			        	// getRotationMatrix returns false when it cannot build a matrix; that
			        	// sample is then dropped.
			        	rotOK = SensorManager.getRotationMatrix( rotation , null , mGravityData , mMagneticData );
			        } else {
			        	rotOK = SensorManager.getRotationMatrix( rotation , null , mAccelData , mMagneticData );
			        }
			            
			        if ( rotOK )
			        {
						float[] values = new float[3];
						
						int rotOrient1 = SensorManager.AXIS_X;
						int rotOrient2 = SensorManager.AXIS_Y;

						// take device rotation into account
						final int displayRotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
						switch (displayRotation) {
						case Surface.ROTATION_90:				
							// 90 = 1x90 deg CCW
							rotOrient1 = SensorManager.AXIS_Y;
							rotOrient2 = SensorManager.AXIS_MINUS_X;
							break;
					    case Surface.ROTATION_180:
							// 180 = 2x90 deg CCW
							rotOrient1 = SensorManager.AXIS_MINUS_X;
							rotOrient2 = SensorManager.AXIS_MINUS_Y;
					        break;
					    case Surface.ROTATION_270:
							// 270 = 3x90 deg CCW
							rotOrient1 = SensorManager.AXIS_MINUS_Y;
							rotOrient2 = SensorManager.AXIS_X;
					        break;
					    default:
					    	// 0 = 0 deg CCW
							rotOrient1 = SensorManager.AXIS_X;
							rotOrient2 = SensorManager.AXIS_Y;
					        break;
						}
						       
						float[] remappedR = new float[9];
						SensorManager.remapCoordinateSystem( rotation, rotOrient1 , rotOrient2 , remappedR );  

						// get the azimuth value (orientation[0]) in degrees
						SensorManager.getOrientation( remappedR , values );
						
						// Radians to degrees in the range -180..180, e.g. -pi/2 -> -90.
						float azimuth = (float) (( values[0] * 180f ) / Math.PI);
						
						if(!mPauseUpdates)
						{

							Iterator<LocalOffersLocationTracker> lIte = mTrackerList.values().iterator();
							
							while(lIte.hasNext())
							{
								LocalOffersLocationTracker lTracker = lIte.next();
								lTracker.updateDirection(azimuth);
							}
						}
						
			        }
				}
			}
			
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		
		return lListener;
	}
		
	/**
	 * This method returns the singleton object of this class and creates a new object, 
	 * if the instance does not exist.
	 * 
	 * @param pActivity
	 * 					The Activity to manage.
	 * @return the singleton object.
	 */
	public static LocalOffersLocationManager getInstance(Activity pActivity)
	{
		if(mInstance == null)
		{
			mInstance = new LocalOffersLocationManager(pActivity);
		}
		else if(pActivity != null)
		{
			mInstance.mActivity = pActivity;
		}
		
		return mInstance;
	}
	
	// low-pass filter to smooth high frequency data from the sensors
	private float[] lowPass( float[] input , float[] output )
	 {
	    // Each call moves 30% toward the new sample: old 10, new 20 -> 13. The output array is
	    // changed in place, and its length sets how many values are used.
	    final float alpha = 0.3f;

	    if (output == null)
	        return input.clone();

	    for ( int i=0 ; i<output.length ; i++ )
	    {
	        output[i] = output[i] + alpha * (input[i] - output[i]);
	    }      
	     return output;
	 }
	
	/**
	 * This method starts the compass update logic and starts registering the different sensor listener.
	 */
	private void startCompassUpdates() {
		LogWrapper.d(LOG_TAG, "startCompassUpdates");
		// registerListener returns false when the sensor is missing. The compass counts as present
		// only with a magnetic sensor and an accelerometer or gravity sensor.
		mHasAccelerometer = mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
				
		
		mHasGravity = mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_NORMAL);
		
		mHasMagnetic = mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);			
					
		Iterator<LocalOffersLocationTracker> lIte = mTrackerList.values().iterator();
		
		while(lIte.hasNext())
		{
			LocalOffersLocationTracker lTracker = lIte.next();
			lTracker.setHasCompass(((mHasAccelerometer || mHasGravity) && mHasMagnetic) ? true : false);
		}		
	}
	
	/**
	 * This method stops all sensor updates.
	 */
	private void stopCompassUpdates() {
		// Removes this listener from every sensor at once.
		mSensorManager.unregisterListener(mSensorListener);		
	}
	
	/**
	 * This method clears the tracker list.
	 */
	public void clearTrackerList()
	{
		LogWrapper.d(LOG_TAG, "clearing trackerlist");
		// Trackers handed out earlier stay with their holders but get no more updates.
		mTrackerList.clear();
	}
	
	/**
	 * This method delivers the current GPS location to the listener.
	 * 
	 * @param pListener
	 * 					The listener for the values.
	 * @param pActivity
	 * 					the Activity to manage the location for.
	 */
	public void getGPSLocation(LocationListener pListener, Context pActivity)
	{
		if(mLocationHelper == null)
		{
			mLocationHelper = LocationHelper.getInstance(pActivity);
		}
		
		// Polls every 500 ms until the helper reports a non-zero coordinate, and loops for as long
		// as both stay 0. The listener is called on this background thread, not the UI thread.
		new Thread()
		{
			public void run()
			{
				double longitude = 0.0d;
				double latitude = 0.0d;
				
				while(longitude == 0.0d && latitude == 0.0d)
				{					
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {}
					longitude = mLocationHelper.getLongitude();
					latitude = mLocationHelper.getLatitude();
				}
				
				Location lLocation = new Location(LocationManager.GPS_PROVIDER);
				lLocation.setLongitude(longitude);
				lLocation.setLatitude(latitude);
				LogWrapper.d(LOG_TAG, "getGPSLocation: received long = "+longitude+" lat = "+latitude);
				
				pListener.onLocationChanged(lLocation);				
			}
		}.start();		
	}
	
	/**
	 * This method returns the location tracker for the entry_id.
	 * 
	 * @param pLocationEntryId
	 * 						The entry_id of the companies location.
	 * 
	 * @param pLocation
	 * 								the loation object
	 * @return The location tracker.
	 */
	public LocalOffersLocationTracker getTracker(String pLocationEntryId, LocalOffersLocation pLocation)
	{
		// Returns null for a null id, or for an unknown id when no location is given. Trackers are
		// kept per entry id, so repeated calls share one tracker.
		LocalOffersLocationTracker lTracker = null;
		
		if(pLocationEntryId != null)
		{
			LogWrapper.d(LOG_TAG, "getTracker("+pLocationEntryId+") loc is "+pLocation);
			lTracker = mTrackerList.get(pLocationEntryId);
			
			if(lTracker == null)
			{
				if(pLocation != null)
				{
					// The constructor takes longitude before latitude.
					lTracker = new LocalOffersLocationTracker(pLocation.getLongitude(), pLocation.getLatitude());
					mTrackerList.put(pLocationEntryId, lTracker);

					// Seeds a new tracker with the last known GPS fix so a distance shows before
					// the next update.
					Location lLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (lLocation != null)
					{
						lTracker.updateLocation(lLocation);
					}
				}
			}
			
			if(lTracker != null)
			{
				// A new or existing tracker gets the current pause state and compass availability.
				if(mPauseUpdates)
				{
					lTracker.gpsUnavailable();
				}
	
				lTracker.setHasCompass(((mHasAccelerometer || mHasGravity) && mHasMagnetic) ? true : false);
			}
			
		}
		return lTracker;
	}
	
	/**
	 * This method starts the location updates, if possible.
	 */
	public void startUpdates(){
		
		// The flag keeps repeated calls from registering the listeners twice.
		if(!mListenerRegistered)
		{				
			mListenerRegistered = true;
			mPauseUpdates = false;
		    
			// 100 ms minimum time and 0 m minimum distance, so every fix is delivered.
			mLocationManager.requestLocationUpdates(
				      LocationManager.GPS_PROVIDER, UPDATE_INTERVAL_TIME, UPDATE_INTERVAL_DISTANCE, mListener);						
			startCompassUpdates();
		}
	}
	
	/**
	 * This method stops a location update.
	 * 
	 * @param pListener
	 * 					the LocationListener to be removed.
	 */
	public void stopSingleUpdate(LocationListener pListener)
	{
		mLocationManager.removeUpdates(pListener);
	}
	
	/**
	 * This method stops the location updates, if it has been started.
	 */
	public void stopUpdates(){
		// Clearing the flag lets a later startUpdates register again. mPauseUpdates is left as is
		// until then.
		mLocationManager.removeUpdates(mListener);
		stopCompassUpdates();
		mListenerRegistered = false;
	}

}
