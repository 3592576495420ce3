/*
 * Downloads one image on a background thread and hands the result to every listener waiting for
 * it. The constructor encodes the file name part of the URL, registers the first listener and
 * starts the download. The thread reports back to this object's onEventImageReceived, which stores
 * the bitmap, notifies the waiting listeners and empties the list. A listener added later gets the
 * stored bitmap at once, or triggers a fresh download if the last one failed.
 */
package de.lanteto.android.events;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.lanteto.android.net.HttpHelper;
import de.lanteto.android.utils.LogWrapper;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class EventImageRequest implements EventImageLoader.OnEventImageReceivedListener {

	private final static String LOG_TAG = EventImageRequest.class.getSimpleName();

	private String mUrl;
	private int mRequestedWidth;
	private int mRequestedHeight;
	private Bitmap mBitmap;
	private boolean mErrorOccured;
	private String mEventType;
	
	private ArrayList<EventImageLoader.OnEventImageReceivedListener> mOnEventImageReceivedListeners;

	/**
	 * Synchronized with onEventImageReceived, so no listener is added while the list is being
	 * delivered and cleared. With a stored bitmap the listener is served right away, after an
	 * error a new download starts, and otherwise it waits for the running download.
	 */
	public synchronized void addOnEventImageReceivedListener(EventImageLoader.OnEventImageReceivedListener listener) {
		mOnEventImageReceivedListeners.add(listener);
		if (mBitmap != null) {
			onEventImageReceived(mBitmap);
		} else if (mErrorOccured) {
			createDownloadThread(mUrl, mRequestedWidth, mRequestedHeight, mEventType, this);
		}
	}

	public EventImageRequest(String url, int width, int height, String eventType, EventImageLoader.OnEventImageReceivedListener listener) {
		
		mOnEventImageReceivedListeners = new ArrayList<EventImageLoader.OnEventImageReceivedListener>();

		// only the file name part of the URL gets encoded
		String checkedUrl;
		// If the URL has no slash, lastIndexOf gives -1, so the prefix is empty and the whole
		// string is encoded.
		int lastSlashIndex = url.lastIndexOf("/");
		String prefix = url.substring(0, lastSlashIndex + 1);
		String picturePath = HttpHelper.urlEncode(url.substring(lastSlashIndex + 1));
		checkedUrl = prefix + picturePath;

		mUrl = checkedUrl;
		mRequestedWidth = width;
		mRequestedHeight = height;
		mEventType = eventType;

		addOnEventImageReceivedListener(listener);

		createDownloadThread(mUrl, mRequestedWidth, mRequestedHeight, mEventType, this);
	}

	public int getImageRequestedHeight() {
		return mRequestedHeight;	
	}
	
	public int getImageRequestedWidth() {
		return mRequestedWidth;
	}
	
	private void createDownloadThread(final String url, final int width, final int height, final String eventType, final EventImageLoader.OnEventImageReceivedListener onEventImageReceivedListener) {
		
		// Reset on the calling thread before the download begins, so a listener added meanwhile
		// waits instead of starting a second retry.
		mErrorOccured = false;
		
		new Thread(new Runnable() {
			
			public void run() {

				try {
					URL imageUrl = new URL(url);
					URLConnection connection = imageUrl.openConnection();
					connection.setConnectTimeout(10000);
					InputStream inputStream = connection.getInputStream();
					Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(inputStream);
					} finally {
						inputStream.close();
					}

					if (bitmap != null) {
						// cinema images get 24% cropped from both the left and the right side
						if (eventType.equalsIgnoreCase("Kino")) {
							// Uses integer arithmetic: a 1000-pixel-wide image gives an offset of
							// 240 and keeps the middle 520 pixels.
							int offset = (24 * bitmap.getWidth() / 100);
							bitmap = Bitmap.createBitmap(bitmap, offset, 0, bitmap.getWidth() - 2 * offset, bitmap.getHeight());
						}
					} else {
						mErrorOccured = true;
					}

					// A failed decode still notifies with null, so waiting listeners are released,
					// and mErrorOccured lets the next added listener start a retry.
					if (onEventImageReceivedListener != null) {
						onEventImageReceivedListener.onEventImageReceived(bitmap);
					}
					
				} catch (Exception e) {
					mErrorOccured = true;
					LogWrapper.d(LOG_TAG, "exception: " + e);
					if (onEventImageReceivedListener != null) {
						onEventImageReceivedListener.onEventImageReceived(null);
					}
				}
			}
		}).start();
	}

	@Override
	public synchronized void onEventImageReceived(Bitmap bitmap) {
		mBitmap = bitmap;
		
		for (EventImageLoader.OnEventImageReceivedListener listener : mOnEventImageReceivedListeners) {
			listener.onEventImageReceived(bitmap);
		}
		
		mOnEventImageReceivedListeners.clear();

	}

}
