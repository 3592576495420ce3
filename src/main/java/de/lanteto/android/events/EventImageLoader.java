/*
 * Shares image downloads between callers by keeping one EventImageRequest per URL in a small
 * cache. requestImage either adds the caller's listener to a matching request, or starts a new
 * request that replaces the cached one.
 */
package de.lanteto.android.events;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class EventImageLoader {

	public final static String LOG_TAG = EventImageLoader.class.getSimpleName();
	
	private static Map<String, EventImageRequest> mImageRequestsCache;
	private static final int MAX_IMAGE_REQUESTS_IN_CACHE = 20;

	public static interface OnEventImageReceivedListener {
		public void onEventImageReceived(Bitmap bitmap);
	}

	static {
		// The map keeps insertion order. Once a put makes it hold 21 entries, the oldest inserted
		// request is dropped, and a later call for that URL downloads the image again.
		mImageRequestsCache = Collections.synchronizedMap(new LinkedHashMap<String, EventImageRequest>(MAX_IMAGE_REQUESTS_IN_CACHE) {
			private static final long serialVersionUID = 7745690801264925376L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String, EventImageRequest> eldest) {
				if (size() > MAX_IMAGE_REQUESTS_IN_CACHE && size() > MAX_IMAGE_REQUESTS_IN_CACHE) {
					return true;
				} else {
					return false;
				}
			}
		});
	}

	public static void requestImage(String url, int imageWidth, int imageHeight, String eventType, OnEventImageReceivedListener listener, boolean requestAnyImageSize) {
		boolean addNewImageRequest = false;

		EventImageRequest imageRequest = mImageRequestsCache.get(url);
		
		if (imageRequest == null) {
			addNewImageRequest = true;
		} else if (requestAnyImageSize) {
			imageRequest.addOnEventImageReceivedListener(listener);
		} else {
			if (imageWidth != imageRequest.getImageRequestedWidth() || imageHeight != imageRequest.getImageRequestedHeight()) {
				addNewImageRequest = true;
			} else {
				imageRequest.addOnEventImageReceivedListener(listener);
			}
		}

		if (addNewImageRequest) {
			mImageRequestsCache.put(url, new EventImageRequest(url, imageWidth, imageHeight, eventType, listener));
		}
	}
	
}
