package de.lanteto.android.localtipps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.lanteto.android.R;
import de.lanteto.android.utils.LogWrapper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

/**
 * ImageView that fills itself from a URL on a background thread, scales the result to the
 * local-tips icon size and keeps it in a cache shared by all instances, keyed by the URL string.
 */
public class LocalTippsResultListImageView extends ImageView {
    private final static String LOG_TAG = LocalTippsResultListImageView.class.getSimpleName();

    private Context mApplicationContext;
    private Handler mHandler;

    /** cache of all already once downloaded images */
    private static Hashtable<String, Bitmap> mCachedImages = new Hashtable<String, Bitmap>();

    /** url of the image that will be loaded, setting the url will start the downloading */
    private String mImageUrl;

    /**
     * C'tor, used for the xml file.
     *
     * @param context app context
     * @param attrs attributes as defined in xml
     */
    public LocalTippsResultListImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mApplicationContext = context.getApplicationContext();
        // A Handler with no looper argument binds to the constructing thread, normally the UI
        // thread; setBitmapToImageView posts through it.
        mHandler = new Handler();
    }

    /**
     * C'tor, can be used to instantiate the class manually.
     *
     * @param context app context
     */
    public LocalTippsResultListImageView(Context context) {
        super(context);
        mApplicationContext = context.getApplicationContext();
        mHandler = new Handler();
    }

    /**
     * starts the download of the image.
     * 
     * This function will execute or prepare all the work which is needed to download the image
     * asynchronuously and display it in the imageview.
     */
    private void downloadImage() {
        if (mImageUrl == null) {
            return;
        }
        
        // used to check for multiple downloads on the same image view, see comment at the end of
        // the download thread
        final String url = mImageUrl;

        // check for cached image
        final Bitmap cachedImage = mCachedImages.get(url);
        // A cache hit is still posted through the handler, so the bitmap appears on a later
        // message loop pass rather than inside this call.
        if (cachedImage != null) {
            setBitmapToImageView(url, mCachedImages.get(url));
            return;
        }

        /*
         * start a new thread to download the image and insert it into the image view,
         * there is no possibility to cancel this download
         */
        new Thread() {
            @Override
            public void run() {
                Bitmap resultBitmap = null;
                HttpURLConnection con = null;
                boolean downloadError = false;
                
                LogWrapper.d(LOG_TAG, "image URL " + url);
                
                // check if url is valid

                try {
                    con = (HttpURLConnection) new URL(url).openConnection();
                } catch (MalformedURLException e) {
                    LogWrapper.d(LOG_TAG, "Bad URL " + e);
                    downloadError = true;
                } catch (IOException e) {
                    LogWrapper.d(LOG_TAG,
                            "IOException preparing connection. " + e);
                    downloadError = true;
                }

                // try to connect
                if (downloadError == false && con != null) {
                    try {
                        con.connect();
                    } catch (IOException e) {
                        LogWrapper.d(LOG_TAG,
                                "Unable to open connection. Exception: " + e);
                        downloadError = true;
                    }
                    
                    // start data transmission
                    if (downloadError == false) {
                        // Stays 0 when getResponseCode throws, so that case falls into the non-200
                        // branch below.
                        int response = 0;

                        try {
                            response = con.getResponseCode();
                        } catch (IOException e) {
                            LogWrapper.d(LOG_TAG,
                                    "Unable to start connection. Exception: " + e);
                            con.disconnect();
                        }
                        
                        // check if connection has been successfully established
                        if (response == 200) {
                            try {
                                Bitmap src = BitmapFactory.decodeStream(con.getInputStream());
                                if (src == null) {
                                    LogWrapper.d(LOG_TAG, "Unable to decode image");
                                } else {
                                    int width = mApplicationContext.getResources().getDimensionPixelSize(
                                                    R.dimen.localTipsIconWidth);
                                    int height = mApplicationContext.getResources().getDimensionPixelSize(
                                                    R.dimen.localTipsIconHeight);
                                    // Scales to the fixed dimension sizes regardless of aspect
                                    // ratio, e.g. a 200x100 source with 48x48 dimensions becomes
                                    // 48x48.
                                    resultBitmap = Bitmap.createScaledBitmap(src,width,height,true);
                                    LogWrapper.d(LOG_TAG, "original size: " + src.getWidth() + "x" + src.getHeight() + " new size: " + resultBitmap.getWidth() + "x" + resultBitmap.getHeight() + " designated size: "  + width + "x" + height);
                                }
                            } catch (IOException e) {
                                LogWrapper.d(LOG_TAG, "Unable to decode image");
                                resultBitmap = null;
                            } finally {
                                // Runs for both decode outcomes and for an IOException from
                                // getInputStream.
                                con.disconnect();
                            }
                        } else {
                            LogWrapper.d(LOG_TAG,
                                    "Bad http response code: " + response);
                            con.disconnect();
                        }
                    }
                }

                // cache image
                if (resultBitmap != null) {
                    // Only successful downloads are cached, so a failed URL is fetched again on
                    // the next setImageUrl. The Hashtable is synchronized, which matters because
                    // several download threads may put at once.
                    mCachedImages.put(url, resultBitmap);
                }

                // check if image view also contains the same image
                // if we have not checked this it could be that we display a wrong image
                // if this download was started before the image view is set to another image!
                setBitmapToImageView(url, resultBitmap);
            }
        }.start();
    }

    /**
     * sets the bitmap to the image view.
     * 
     * @param url the image url the bitmap belongs to
     * @param bitmap bitmap that will be displayed.
     */
    private void setBitmapToImageView(final String url, Bitmap bitmap) {
        // set the bitmap into the main thread
        final Bitmap finalBitmap = bitmap;
        // The caller may be the download thread, so setImageBitmap is posted to the handler's
        // thread.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // mImageUrl is read here on the handler's thread; if setImageUrl changed it
                // meanwhile, the bitmap is still cached but not shown. A null result clears the
                // view when the URL still matches.
                if (url.equals(mImageUrl)) {
                    setImageBitmap(finalBitmap);
                }
            }

        });
    }

    /**
     * gets the image url.
     * 
     * @return the image url
     */
    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * sets the image url, starts the downloading.
     * 
     * @param loImageUrl the image url where the image is found.
     */
    public void setImageUrl(String loImageUrl) {
        // Clears the previous picture first so the view does not show an old image while the new
        // one loads; a null URL leaves it empty because downloadImage returns early.
        setImageBitmap(null);
        
        this.mImageUrl = loImageUrl;
        // Every call that misses the cache starts a new thread, even for a URL that is still
        // downloading.
        downloadImage();
    }

}
