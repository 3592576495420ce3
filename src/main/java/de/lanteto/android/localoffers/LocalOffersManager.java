/*
 * Fetches local offers from a remote HTTP API and reports detail views and redemptions of single
 * offers, each request first waiting for one location fix. Every public request method builds a
 * URL from the shared base URL and API key, registers a LocationListener with
 * LocalOffersLocationManager, and does the HTTP work once onLocationChanged delivers a fix. Offer
 * lists are downloaded on a new thread, parsed into a LocalOffersSearchResult and handed to the
 * result listener; detail and redeem calls only log the response code. Each pending listener is
 * kept in its own field so cancelGPSRequests can withdraw it, and the listener clears that field
 * after it has run.
 */
package de.lanteto.android.localoffers;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import de.lanteto.android.net.HttpHelper;
import de.lanteto.android.search.BaseSearch;
import de.lanteto.android.search.BusinessSearch;
import de.lanteto.android.search.QuickSearch;
import de.lanteto.android.startup.StartUpData;
import de.lanteto.android.utils.Base64;
import de.lanteto.android.utils.LogWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class LocalOffersManager {
	
	private static final String LOG_TAG = LocalOffersManager.class.getSimpleName();
	
	// ----------------- member ----------------------
	
	private static String mBaseUrl = null;
	private String mApiKey = null;
	/**
	 * Sent as HTTP Basic credentials on every connection, Base64-encoded by getConnection.
	 */
	private static final String ENC_KEY = "API_USER:API_PASSWORD";
	/**
	 * Read only when the location fix arrives in startRequestLocalOffers, so it holds the term of
	 * the latest requestLocalOffers call rather than one captured per request.
	 */
	private String mSearchTerm;
	/**
	 * Read at parse time on the download thread, so the listener set by the most recent
	 * requestLocalOffers receives the result.
	 */
	private OnLocalOffersResultReceivedListener mOnLocalOffersResultReceivedListener;
	private LocalOffersLocationManager mLocationHelper;
	/**
	 * Pending single-update listeners, one per request kind; each is set when its request starts
	 * and cleared by its own callback or by cancelGPSRequests. A second request of the same kind
	 * replaces the field, so only the newest listener of that kind can be cancelled.
	 */
	private LocationListener mRequestLocationListener = null;
	private LocationListener mRedeemLocationListener = null;
	private LocationListener mDetailLocationListener = null;
    private Activity mActivity;
	
	// ---------------- subclasses -------------------
	
	private interface OnLocationResolvedListener {
		
		public void onLocationResolved(double longitude, double latitude);
	}
	
	public interface OnLocalOffersResultReceivedListener {
		
		/**
		 * Receives null when a search has no usable term or is not location based, otherwise the
		 * parsed result, delivered from the download thread.
		 */
		public void onLocalOffersresultReceived(LocalOffersSearchResult result);
	}
	
	// ---------------- methods ----------------------
	
	public LocalOffersManager(Activity activity) {
		
		mActivity = activity;
		mLocationHelper = LocalOffersLocationManager.getInstance(mActivity);
		// mBaseUrl is static, so each new instance overwrites the base URL seen by every other
		// instance.
		mBaseUrl = StartUpData.getLocalOffersUrl(mActivity);
		mApiKey = StartUpData.getLocalOffersKey(mActivity);
		
		LogWrapper.d(LOG_TAG, "base url = " + mBaseUrl);
	}
	
	/**
	 * A null search requests the plain list without trade_id. A non-null search that yields no
	 * term (including types other than QuickSearch and BusinessSearch) or is not location based
	 * makes the listener receive null at once on the caller's thread, so a listener must be
	 * supplied in that case.
	 */
	public void requestLocalOffers(BaseSearch search, OnLocalOffersResultReceivedListener listener) {
		
		mOnLocalOffersResultReceivedListener = listener;
		
		// mSearchTerm is reset here. If search is null or of another type, no term is used.
		mSearchTerm = null;
		if (search != null) {
			if (search instanceof QuickSearch) {
				mSearchTerm = ((QuickSearch) search).getSearchTerm();
			} else if (search instanceof BusinessSearch) {
				mSearchTerm = ((BusinessSearch) search).getTrade();
			}
			
			if (mSearchTerm == null || !search.isLocationBasedSearch()) {
				mOnLocalOffersResultReceivedListener.onLocalOffersresultReceived(null);
				return;
			}
		}
		
		// Example: a QuickSearch with a term gives mBaseUrl + "resultlist"; a null search gives
		// mBaseUrl + "list".
		final String requestUrl = mBaseUrl + (mSearchTerm != null ? "resultlist" : "list");
		
		mRequestLocationListener = new LocationListener() {
			
			@Override
			public void onLocationChanged(Location location) {

				// The download thread is started from here; the field is cleared afterwards so
				// cancelGPSRequests does not try to stop an update that has already been
				// delivered.
				startRequestLocalOffers(requestUrl, location.getLongitude(), location.getLatitude());
				mRequestLocationListener = null;
			}
			
			@Override
			public void onProviderDisabled(String provider) {}
			
			@Override
			public void onProviderEnabled(String provider) {}
			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {}
		};
		
		// Returns right away; the request itself is sent from onLocationChanged once a fix
		// arrives.
		mLocationHelper.getGPSLocation(mRequestLocationListener, mActivity);
	}
	
    private void startRequestLocalOffers(final String baseUrl, double longitude, double latitude) {
    	
    	StringBuilder sb = new StringBuilder(baseUrl);
    	
    	sb.append("?longitude=");
    	// Coordinates use a comma as decimal separator, e.g. 13.405 becomes "13,405"; Double's
    	// string form can also be exponential for small values, e.g. "1,0E-4".
    	sb.append(new String(longitude + "").replace('.', ','));

    	sb.append("&latitude=");
    	sb.append(new String(latitude + "").replace('.', ','));

    	sb.append("&api_key=");
    	sb.append(HttpHelper.urlEncode(mApiKey));

    	sb.append("&format=json");

    	if (mSearchTerm != null) {
    		// Present only for searches that had a term, which is also what selected the
    		// "resultlist" endpoint.
    		sb.append("&trade_id=" + HttpHelper.urlEncode(mSearchTerm));
    	}
        
        final String finalUrl = sb.toString();
        
        LogWrapper.d(LOG_TAG, "final url" + finalUrl);
        // Network I/O runs on its own thread, so parseResult and the result listener are called
        // off the thread that delivered the location.
        Thread thread = new Thread() {
            
            @Override
            public void run() {
                HttpURLConnection connection = null;
                String result = null;
                // A timeout of -1 leaves the connection's default connect timeout in place.
                connection = getConnection(finalUrl, -1);
                if (connection != null) {
                    try {
                        connection.connect();
                    } catch (IOException e) {
                        LogWrapper.d(LOG_TAG, "Error: "+e);
                        return;
                    }
                    try {
                        ByteArrayOutputStream streamResult = new ByteArrayOutputStream();
                        int rc = connection.getResponseCode();
                        // Any status other than 200 is only logged; result stays null and the
                        // listener is not called, the same as when an exception occurs.
                        if (rc == HttpURLConnection.HTTP_OK) {
                            InputStream stream = connection.getInputStream();
                            byte[] buf = new byte[4096];
                            int read;
                            while ((read = stream.read(buf, 0, 4096)) != -1) {
                                streamResult.write(buf, 0, read);
                            }
                            stream.close();
                            streamResult.close();
                            // The whole body is buffered before decoding as UTF-8, so a multibyte
                            // character split across two 4096-byte reads still decodes correctly.
                            result = new String(streamResult.toByteArray(), "UTF-8");
                        } else {
                            LogWrapper.d(LOG_TAG, "Error: "+connection.getResponseCode());
                        }
                    } catch (Exception e) {
                        LogWrapper.d(LOG_TAG, "Error: "+e);
                    }
                    if (result != null) {
                        parseResult(result);
                    }
                    connection.disconnect();
                }
            }
        };
        thread.start();
    }
    
	/**
	 * Returns a configured but unconnected GET connection, or null if the URL is malformed, cannot
	 * be opened or rejects GET; callers connect and disconnect it themselves.
	 */
	private HttpURLConnection getConnection(String url, int timeout) {
    	URL castURL;
		try {
			castURL = new URL(url);
		} catch (MalformedURLException e) {
			LogWrapper.d(LOG_TAG, "Error: "+e);
			return null;
		}
        HttpURLConnection connection;
        try {
	        connection = (HttpURLConnection) castURL.openConnection();
        } catch (IOException e) {
        	LogWrapper.d(LOG_TAG, "Error: "+e);
        	return null;
        }
        try {
	        connection.setRequestMethod("GET");
        } catch (ProtocolException e) {
        	LogWrapper.d(LOG_TAG, "Error: "+e);
        	return null;
        }
        connection.setDoOutput(false);
        
        if (timeout > 0) {
        	connection.setConnectTimeout(timeout);
        }
        
		connection.setRequestProperty("Content-Type", "application/json");
        // Credentials come from the ENC_KEY constant, not from the API key, which travels as a
        // query parameter instead.
        connection.setRequestProperty("Authorization", "Basic "+ Base64.encodeBytes(ENC_KEY.getBytes()));
        return connection;
    }
    
    private void parseResult(String jsonString) {
    	
    	// Invalid JSON does not stop the callback; the result then carries the internal-error
    	// status.
    	LocalOffersSearchResult result = new LocalOffersSearchResult(jsonString);
    	
    	if (mOnLocalOffersResultReceivedListener != null) {
    		mOnLocalOffersResultReceivedListener.onLocalOffersresultReceived(result);
    	}
    }
    
    /**
     * Builds the detail URL now, appends the coordinates once a fix arrives, then sends a GET
     * whose outcome is only logged and never returned to a caller.
     */
    public void sendDetailRequest(final Activity activity, String offerId) {
    	
    	// String.valueOf turns an unset base URL into the text "null" instead of throwing.
    	StringBuilder sb = new StringBuilder(String.valueOf(mBaseUrl));
    	sb.append("detail");

    	sb.append("?offer_id=");
    	sb.append(HttpHelper.urlEncode(offerId));

    	sb.append("&api_key=");
    	sb.append(HttpHelper.urlEncode(mApiKey));

    	sb.append("&format=json");
    	
    	final String url = sb.toString();
    	
    	mDetailLocationListener = new LocationListener() {
    		
    		@Override
    		public void onLocationChanged(Location location) {
    	
    	    	StringBuilder sb = new StringBuilder(url);
    	
    	    	sb.append("&longitude=");
    	    	// Same comma-decimal formatting as in startRequestLocalOffers, appended after
    	    	// format=json.
    	    	sb.append(new String(location.getLongitude() + "").replace('.', ','));
    	
    	    	sb.append("&latitude=");
    	    	sb.append(new String(location.getLatitude() + "").replace('.', ','));
    	    	    	    	
    	    	String finalUrl = sb.toString();

    	    	LogWrapper.d(LOG_TAG, "Detail request: "+finalUrl);

    	    	// Unlike list requests, this connection runs directly inside the location callback
    	    	// rather than on a new thread.
    	    	HttpURLConnection connection = getConnection(finalUrl, -1);
    	    	if (connection == null) {
    	    		return;
    	    	}
    	        
	            try {
	    	        connection.connect();
	            } catch (IOException e) {
	            	LogWrapper.d(LOG_TAG, "Error: "+e);
	            	
	            	return;
	            }
	            
	            try {
	            	int rc = connection.getResponseCode();
	            	
	            	if (rc == HttpURLConnection.HTTP_OK) {
	    	        	LogWrapper.d(LOG_TAG, "Detail Request successful");
	            	} else {
	    	        	LogWrapper.d(LOG_TAG, "Detail Request unsuccessful");
	            	}
	            } catch (Exception e) {
	            	LogWrapper.d(LOG_TAG, "Error: "+e);
	            } finally {
	            	connection.disconnect();
	            }
	            mDetailLocationListener = null;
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
    	};
    	
    	mLocationHelper.getGPSLocation(mDetailLocationListener, activity);
    }
    
    /**
     * true selects the "redeem" endpoint and false "redeemfalse"; otherwise this works like
     * sendDetailRequest, with coordinates appended on the fix and an outcome that is only logged.
     */
    public void sendRedeemRequest(final Activity activity, boolean redeem, String offerId) {
    	
    	StringBuilder sb = new StringBuilder(String.valueOf(mBaseUrl));
    	
    	sb.append(redeem ? "redeem" : "redeemfalse");

    	sb.append("?offer_id=");
    	sb.append(HttpHelper.urlEncode(offerId));

    	sb.append("&api_key=");
    	sb.append(HttpHelper.urlEncode(mApiKey));

    	sb.append("&format=json");
    	
    	final String url = sb.toString();
    	
    	mRedeemLocationListener = new LocationListener() {
    		
    		@Override
    		public void onLocationChanged(Location location) {

				StringBuilder sb = new StringBuilder(url);

				sb.append("&longitude=");
				sb.append(new String(location.getLongitude() + "").replace('.', ','));

				sb.append("&latitude=");
				sb.append(new String(location.getLatitude() + "").replace('.', ','));

				String finalUrl = sb.toString();

				LogWrapper.d(LOG_TAG, "Redeem request: "+finalUrl);

				HttpURLConnection connection = getConnection(finalUrl, -1);
				if (connection == null) {
					return;
				}

				try {
					connection.connect();
				} catch (IOException e) {
					LogWrapper.d(LOG_TAG, "Error: "+e);

					return;
				}

				try {
					int rc = connection.getResponseCode();

					if (rc == HttpURLConnection.HTTP_OK) {
						LogWrapper.d(LOG_TAG, "Redeem Request successful");
					} else {
						LogWrapper.d(LOG_TAG, "Redeem Request unsuccessful");
					}
				} catch (Exception e) {
					LogWrapper.d(LOG_TAG, "Error: "+e);
				} finally {
					connection.disconnect();
				}
				mRedeemLocationListener = null;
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
    	};
    	
    	mLocationHelper.getGPSLocation(mRedeemLocationListener, activity);
    }
    
    /**
     * Stops each pending single update this manager still holds and forgets it; requests whose
     * callback has already cleared its field are skipped.
     */
    public void cancelGPSRequests() {
    	
    	if (mRequestLocationListener != null) {
    		mLocationHelper.stopSingleUpdate(mRequestLocationListener);
    		mRequestLocationListener = null;
    	}
    	
    	if (mRedeemLocationListener != null) {
    		mLocationHelper.stopSingleUpdate(mRedeemLocationListener);
    		mRedeemLocationListener = null;
    	}
    	
    	if (mDetailLocationListener != null) {
    		mLocationHelper.stopSingleUpdate(mDetailLocationListener);
    		mDetailLocationListener = null;
    	}
    }
    
}
