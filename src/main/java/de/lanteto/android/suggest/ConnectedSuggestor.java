/*
 * Fetches autocomplete suggestions for a typed constraint from a remote suggest service on a
 * background thread, caches them by lowercased query, and copies cached results into an
 * ArrayAdapter. A caller calls request(), waits for the listener's onQueryFinished(), then checks
 * hasValidResult() or hasResult() and calls addEntries(). Per-URL query states in
 * mServerQueryStats stop duplicate requests while one is in flight and allow a retry after a
 * failure. The cache and the state table are shared with worker threads, and the listener is
 * called either directly from request() or from a worker thread. The cache is cleared once the
 * device has moved far from where the first request was made.
 */
package de.lanteto.android.suggest;

import android.content.Context;
import android.widget.ArrayAdapter;

import de.lanteto.android.location.LocationHelper;
import de.lanteto.android.net.HttpHelper;
import de.lanteto.android.utils.EntryIdConverter;
import de.lanteto.android.utils.LogWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes requests to the server's suggest service, parses the result, stores it
 * in a private cache and returns the result to arrayAdapter for handling by
 * AutoCompleteTextView.
 */
public class ConnectedSuggestor {

	private static final String LOG_TAG = ConnectedSuggestor.class
			.getSimpleName();

	private static final String BASE_URL = "http://suggest.service.example/suggest";
	/**
	 * Distance in kilometres beyond which hasResult() drops the whole cache; it is compared with
	 * the great-circle distance computed there.
	 */
	private static final int CLEAR_CACHE_ON_DISTANCE = 150;
	/**
	 * Values stored in mServerQueryStats per full request URL; a URL with no entry has never been
	 * requested.
	 */
	private static final int SERVER_QUERY_IN_PROGRESS = 0;
	private static final int SERVER_QUERY_SUCCESSFULL = 1;
	private static final int SERVER_QUERY_FAILED = 2;

	private SuggestDataAvailableListener mSuggestDataReceivedListener;
	/**
	 * Maps each full request URL, geo position included, to its query state; a Hashtable so worker
	 * threads can update it while request() reads it.
	 */
	private Hashtable<String, Integer> mServerQueryStats = new Hashtable<String, Integer>();
	/**
	 * Maps a lowercased query to its parsed entries; a null value marks a failed query or a
	 * missing position, which hasResult() counts as a result but hasValidResult() does not.
	 */
	private Map<String, ArrayList<SuggestorElementEntry>> mResultCache;

	/**
	 * -1.0 means no reference position yet; set by the first request after construction or after a
	 * cache clear.
	 */
	private double mFirstRequestGeoLat = -1.0;
	private double mFirstRequestGeoLong = -1.0;

	public interface SuggestDataAvailableListener {
		void onQueryFinished(CharSequence constraint);
	}

	/**
	 * An insertion-ordered map wrapped in a synchronized view, so parse threads and UI calls can
	 * share it.
	 */
	public ConnectedSuggestor() {
		mResultCache = Collections
				.synchronizedMap(new LinkedHashMap<String, ArrayList<SuggestorElementEntry>>(
						100) {
					private static final long serialVersionUID = 7745690801264925276L;

					@Override
					protected boolean removeEldestEntry(
							Map.Entry<String, ArrayList<SuggestorElementEntry>> entry) {
						// Once a put takes the size above 100, the oldest inserted entry is
						// dropped, capping the cache at 100 queries.
						return size() > 100 && size() > 100;
					}
				});
	}

	// Constraint is str to identify requests

	private class ServerQuery implements Runnable {
		/**
		 * Text the listener is notified with; the cache key comes from the response's own query
		 * field, not from this.
		 */
		private CharSequence mConstraint;
		private URL mUrl;
		/**
		 * Warm-up queries suppress the listener callback after a successful parse.
		 */
		private boolean mIsWarmUp;
		private boolean mCompression;

		public ServerQuery(CharSequence constraint, URL url, boolean warmUp,
				boolean enableCompression) {
			mConstraint = constraint;
			mUrl = url;
			mIsWarmUp = warmUp;
			mCompression = enableCompression;
		}

		/**
		 * Marking the URL in progress before the thread starts makes a repeated request() for the
		 * same URL do nothing until this worker finishes.
		 */
		public final void query() {
			mServerQueryStats.put(mUrl.toString(), SERVER_QUERY_IN_PROGRESS);
			(new Thread(this)).start();
		}

		@Override
		public final void run() {
			String httpResponseBody = null;
			HttpURLConnection connection;
			try {
				// Each setup failure records the URL as failed, stores a null cache entry and
				// notifies the listener, then ends the thread.
				connection = (HttpURLConnection) mUrl.openConnection();
			} catch (IOException e1) {
				handleConnectionError(mConstraint, mUrl, e1);
				return;
			}

			try {
				connection.setRequestMethod("GET");
			} catch (ProtocolException e1) {
				handleConnectionError(mConstraint, mUrl, e1);
				return;
			}
			connection.setDoOutput(false);
			connection.setConnectTimeout(3000); // 3 Seconds
			connection.setRequestProperty("Content-Type", "application/json");

			// request() always passes true, so every query it starts asks for compressed data.
			if (mCompression) {
				connection.setRequestProperty("Accept-Encoding",
						"gzip, deflate");
			}

			try {
				connection.connect();
			} catch (IOException e1) {
				handleConnectionError(mConstraint, mUrl, e1);
				return;
			}

			try {
				ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
				// Any status other than 200 is treated as a failure with no exception to log.
				if (connection.getResponseCode() == 200) {
					InputStream serverInputStream = connection
							.getInputStream();
					// With compression requested, the body is always read through a gzip decoder.
					if (mCompression) {
						GZIPInputStream zipStream = new GZIPInputStream(
								serverInputStream);
						byte[] targetByteArray = new byte[4096];
						// Copies the body in 4096-byte chunks until read() returns -1.
						while (true) {
							int nRead = -1;
							if ((nRead = zipStream.read(targetByteArray, 0,
									targetByteArray.length)) != -1) {
								bodyStream.write(targetByteArray, 0, nRead);
							} else
								break;
						}
						zipStream.close();
					} else {
						byte[] buffer = new byte[4096];
						int nRead = -1;
						while (true) {
							if ((nRead = serverInputStream
									.read(buffer, 0, buffer.length)) != -1) {
								bodyStream.write(buffer, 0, nRead);
							} else
								break;
						}
					}
					serverInputStream.close();
					bodyStream.close();
					// The whole body is buffered in memory and decoded as UTF-8 before parsing.
					httpResponseBody = new String(bodyStream.toByteArray(),
							"UTF-8");
				} else {
					handleConnectionError(mConstraint, mUrl, null);
				}
			} catch (Exception ex) {
				handleConnectionError(mConstraint, mUrl, ex);
			}

			if (httpResponseBody != null) {
				// The URL is marked successful before parsing, so a JSON error still leaves it
				// successful and later requests for it are not resent.
				mServerQueryStats.put(mUrl.toString(),
						SERVER_QUERY_SUCCESSFULL);
				parseResult(mConstraint, httpResponseBody, mIsWarmUp);
			}
			if (connection != null)
				connection.disconnect();
			return;
		}
	}

	/**
	 * Records the failure for both the URL and the lowercased constraint, then notifies the
	 * listener even for warm-up queries, on whichever thread called it.
	 */
	private void handleConnectionError(CharSequence str, URL url, Exception e) {
		LogWrapper.d(LOG_TAG, "handleConnectionError(): constraint = " + str
				+ " url = " + url.toString() + ": " + e);
		mServerQueryStats.put(url.toString(), SERVER_QUERY_FAILED);
		mResultCache.put(str.toString().toLowerCase(), null);

		if (mSuggestDataReceivedListener != null)
			mSuggestDataReceivedListener.onQueryFinished(str);
	}

	/**
	 * Marks the cache the same way as a connection failure but leaves the query state table
	 * untouched, since no URL exists yet.
	 */
	private void handleGpsCoordsNotAvailable(CharSequence constraint) {
		LogWrapper.d(LOG_TAG, "handleGpsCoordsNotAvailable(): constraint = "
				+ constraint);
		mResultCache.put(constraint.toString().toLowerCase(), null);

		if (mSuggestDataReceivedListener != null)
			mSuggestDataReceivedListener.onQueryFinished(constraint);
	}

	/**
	 * The body is a JSON array of objects, each with a query string and a suggests array; every
	 * object fills its own cache key, so one response can populate several queries. Example:
	 * [{"query":"Pi","suggests":[]}] stores an empty list under "pi".
	 */
	private void parseResult(CharSequence constraint, String body,
			boolean isWarmUp) {
		try {
			JSONArray baseArray = new JSONArray(body);
			for (int i = 0; i < baseArray.length(); i++) {
				JSONObject parsingObject = baseArray.getJSONObject(i);
				JSONArray arrayOfSuggests = parsingObject
						.getJSONArray("suggests");
				ArrayList<SuggestorElementEntry> newElementArray = new ArrayList<SuggestorElementEntry>();
				if (arrayOfSuggests.length() > 0) {
					for (int j = 0; j < arrayOfSuggests.length(); j++) {
						JSONObject suggest = arrayOfSuggests.getJSONObject(j);
						// Suggests without meta are skipped; for the rest, uid_grisu is preferred,
						// otherwise uid is converted, and a null id drops the item.
						if (!suggest.isNull("meta")) {
							JSONObject meta = suggest.getJSONObject("meta");
							String entryId = meta.optString("uid_grisu", null);
							if (entryId == null) {
								// A missing uid, name, category or city throws JSONException,
								// which ends parsing: objects before it stay cached and later ones
								// are not stored.
								String legacyEntryId = meta.getString("uid");
								entryId = (new EntryIdConverter())
										.convertLegacyEntryId(legacyEntryId);
							}
							// Allow only suggest items which have a valid
							// entry id
							if (entryId != null) {
								String nameToDisplay = meta.getString("name");
								String category = meta.getString("category");
								String city = meta.getString("city");
								SuggestorElementEntry newElement = new SuggestorElementEntry(
										nameToDisplay, -1, entryId, category,
										city);
								newElementArray.add(newElement);
							}
						}
					}
				}
				// The key comes from the response, so a query absent from the response leaves no
				// cache entry even though its URL is marked successful.
				mResultCache.put(parsingObject.getString("query")
						.toLowerCase(), newElementArray);
			}
		} catch (JSONException e) {
			LogWrapper.d(LOG_TAG, "parseResult: " + e);
		} finally {
			// Runs after a successful parse and after a JSON error alike, on the worker thread.
			if (mSuggestDataReceivedListener != null && isWarmUp == false) {
				mSuggestDataReceivedListener.onQueryFinished(constraint);
			}
		}
	}

	/**
	 * Builds the request URL from the constraint and current position, then starts a query,
	 * reports a finished one, or retries a failed one.
	 */
	public final void request(CharSequence constraint, boolean isWarmUp,
			Context context) {
		URL url = null;
		// Null is always ignored; an empty constraint is only sent as a warm-up.
		if (constraint == null
				|| (constraint.length() == 0 && isWarmUp == false))
			return;
		try {
			double longitude = LocationHelper.getInstance(context)
					.getLongitude();
			double latitude = LocationHelper.getInstance(context).getLatitude();
			// A longitude or latitude of exactly 0 is taken as no position fix; the constraint
			// gets a null cache entry and the listener is called at once.
			if (longitude == 0 || latitude == 0) {
				handleGpsCoordsNotAvailable(constraint);
				return;
			}
			// Only the first position is kept, as the reference point for cache clearing in
			// hasResult().
			if (mFirstRequestGeoLat == -1.0 || mFirstRequestGeoLong == -1.0) {
				mFirstRequestGeoLong = longitude;
				mFirstRequestGeoLat = latitude;
			}
			// Geo is sent as longitude;latitude, and because it is part of the URL, the same text
			// at a new position is a new entry in the state table.
			String gpsPosition = "&geo=" + longitude + ";" + latitude;
			String queryParameters = null;
			String encodedConstraint = HttpHelper.urlEncode(constraint
					.toString().toLowerCase());
			// Warm-up asks for 50 results, typed queries for 20.
			if (isWarmUp) {
				queryParameters = "?query=" + encodedConstraint + gpsPosition
						+ "&offset=0&size=50";
			} else {
				queryParameters = "?query=" + encodedConstraint + gpsPosition
						+ "&offset=0&size=20";
			}
			// Yields BASE_URL/?query=...&geo=...&offset=0&size=N.
			url = new URL(BASE_URL + "/" + queryParameters);
		} catch (MalformedURLException e4) {
			LogWrapper.d(LOG_TAG, "request: " + e4);
			return;
		}

		if (!mServerQueryStats.containsKey(url.toString())) {
			(new ServerQuery(constraint, url, isWarmUp, true)).query();
		} else {
			// A URL still in progress matches neither branch, so no query starts and no callback
			// is made here; the running query will notify.
			int queryState = mServerQueryStats.get(url.toString());
			if (queryState == SERVER_QUERY_SUCCESSFULL) {
				LogWrapper.d(LOG_TAG, "url already requested successfully");
				// The listener is told at once, with no network call.
				if (mSuggestDataReceivedListener != null)
					mSuggestDataReceivedListener.onQueryFinished(constraint);
			} else if (queryState == SERVER_QUERY_FAILED) {
				LogWrapper.d(LOG_TAG, "url already requested but failed");
				(new ServerQuery(constraint, url, isWarmUp, true)).query();
			}
			return;
		}
	}

	/**
	 * Before checking the key, drops the whole cache and the reference position when the device is
	 * more than CLEAR_CACHE_ON_DISTANCE from where the first request was made; a null entry counts
	 * as present.
	 */
	public final boolean hasResult(Context context, CharSequence constraint) {
		// Remove entries from the cache, if far from the first request
		// position
		if (context != null && mFirstRequestGeoLat != -1.0
				&& mFirstRequestGeoLong != -1.0) {
			// Get the current position
			double longitude = LocationHelper.getInstance(context)
					.getLongitude();
			double latitude = LocationHelper.getInstance(context).getLatitude();
			if (longitude != 0 && latitude != 0) {
				// Calculate the angular delta between the locations
				double delta = Math.acos(Math.sin(Math.toRadians(latitude))
						* Math.sin(Math.toRadians(mFirstRequestGeoLat))
						+ Math.cos(Math.toRadians(latitude))
						* Math.cos(Math.toRadians(mFirstRequestGeoLat))
						* Math.cos(Math.toRadians(mFirstRequestGeoLong
								- longitude)));
				// obtain the distance from the geographical delta with the
				// radius
				double distance = 6378.388 * delta;
				// delta is the central angle from the spherical law of cosines and 6378.388 km the
				// earth radius; example: reference latitude 50.0, current 51.0, same longitude,
				// gives delta about 0.01745 rad and about 111 km, below 150, so the cache stays.
				LogWrapper.i(LOG_TAG, "Current distance: " + distance);
				// if the distance is more than 150 km, clear the cache
				if (distance > CLEAR_CACHE_ON_DISTANCE) {

					LogWrapper.d(LOG_TAG, "Cache cleared");
					// mServerQueryStats is not cleared, and the next request() sets a new
					// reference position.
					mResultCache.clear();
					mFirstRequestGeoLat = -1.0;
					mFirstRequestGeoLong = -1.0;
				}
			}
		}
		return mResultCache.containsKey(cacheKey(constraint));
	}

	/**
	 * A null constraint maps to a null key, which the underlying LinkedHashMap accepts.
	 */
	private static String cacheKey(CharSequence constraint) {
		return constraint == null ? null : constraint.toString().toLowerCase();
	}

	/**
	 * Removes a null marker when it finds one, so a later hasResult() returns false and the caller
	 * can request again.
	 */
	public final boolean hasValidResult(CharSequence constraint) {
		String key = cacheKey(constraint);
		if (mResultCache.containsKey(key)) {
			if (mResultCache.get(key) != null)
				return true;
			else
				mResultCache.remove(key);
		}
		return false;
	}

	public final void addEntries(CharSequence constraint,
			ArrayAdapter<SuggestorElement> arrayAdapter, Context context) {
		// Appends cached entries in server order; nothing is added for a missing or failed query.
		if (!hasValidResult(constraint))
			return;

		ArrayList<SuggestorElementEntry> arrayList = mResultCache
				.get(cacheKey(constraint));
		for (int i = 0; i < arrayList.size(); i++) {
			arrayAdapter.add(arrayList.get(i));
		}
	}

	public final void addProgressItem(
			ArrayAdapter<SuggestorElement> arrayAdapter) {
		arrayAdapter.add(new SuggestorElementInProgress());
	}

	public final void addErrorItem(ArrayAdapter<SuggestorElement> arrayAdapter) {
		arrayAdapter.add(new SuggestorElementError());
	}

	public final void clearAdapter(ArrayAdapter<SuggestorElement> arrayAdapter) {
		// Walks backwards so removing an item does not shift items not yet visited; only the three
		// suggest element types are removed.
		for (int i = arrayAdapter.getCount() - 1; i >= 0; i--) {
			SuggestorElement element = arrayAdapter.getItem(i);
			if (element instanceof SuggestorElementInProgress
					|| element instanceof SuggestorElementError
					|| element instanceof SuggestorElementEntry) {
				arrayAdapter.remove(arrayAdapter.getItem(i));
			}
		}
	}

	public final void setSuggestDataAvailableListener(
			SuggestDataAvailableListener listener) {
		mSuggestDataReceivedListener = listener;
	}

	/**
	 * Sends an empty warm-up query for 50 results; after a fresh successful fetch the listener is
	 * not called.
	 */
	public final void warmUp(Context context) {
		CharSequence constraint = "";
		request(constraint, true, context);
	}
}
