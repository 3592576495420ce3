/*
 * Downloads one binary file from the CDN on a worker thread and hands the bytes to a listener. The
 * caller builds it with an image id, type and target size, then starts it. run opens a connection
 * whose URL comes from the CDN template matching that size and type, reads the whole body, and
 * calls the listener once with the bytes or with null.
 */
package de.lanteto.android.net;

import de.lanteto.android.cdn.CDNTemplate;
import de.lanteto.android.startup.StartUpData;
import de.lanteto.android.utils.LogWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BinaryMasterQuery extends Thread {

    private static final String LOG_TAG = BinaryMasterQuery.class.getSimpleName();

    private String mType;

    private int mWidth;

    private int mHeight;

    private String mImageId;

    /**
     * Checked just before the callback; when true, the listener is not called at all.
     */
    private boolean isCanceled = false;

    private OnBinaryFileReceivedListener mListener;

    /**
     * Callback listener to be invoked when the {@link BinaryMasterQuery} has been finished.
     */
    public interface OnBinaryFileReceivedListener {
        /**
         * Called when the binary file has been completely received.
         * 
         * @param data The loaded data
         */
        void onBinaryFileReceived(byte[] data);
    }

    public BinaryMasterQuery(final String imageId, final String type, final int width, final int height,
        final OnBinaryFileReceivedListener listener) {
        mImageId = imageId;
        mType = type;
        mWidth = width;
        mHeight = height;
        mListener = listener;
    }

    private CDNTemplate getTemplate() {
        return StartUpData.getCDNData().getTemplateForSize(mWidth, mHeight, mType);
    }

    /**
     * Returns null when no template matches or the URL cannot be built or opened. The URL is the
     * CDN host, a slash if the host lacks one, then "_" id "_" template id "_." extension; with
     * host "h", id "42", template id "7" and extension "jpg" it becomes "h/_42_7_.jpg".
     */
    private HttpURLConnection openConnection() {
        StringBuffer sb = new StringBuffer();
        CDNTemplate template = getTemplate();
        HttpURLConnection connection = null;
        if (template != null) {
            sb.append(StartUpData.getCDNData().getCDNHostname());
            if (sb.charAt(sb.length() - 1) != '/') {
                sb.append("/");
            }
            sb.append("_");
            sb.append(mImageId);
            sb.append("_");
            sb.append(template.getID());
            sb.append("_.");
            sb.append(template.getExtension());

            LogWrapper.d(LOG_TAG, "query url: " + sb.toString());
            URL url = null;
            try {
                url = new URL(sb.toString());
            } catch (Exception e) {
                return null;
            }
            try {
                connection = (HttpURLConnection) url.openConnection();
            } catch (Exception e) {
                return null;
            }

        }
        return connection;
    }

    /**
     * Runs on this thread when started, so the listener is also called here and not on the
     * caller's thread.
     */
    @Override
    public void run() {
        HttpURLConnection connection = openConnection();
        byte[] result = null;
        if (connection != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            InputStream in = null;
            try {
                connection.connect();
                // Any status other than 200 leaves result null, so the listener gets null rather
                // than an error body.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    in = connection.getInputStream();
                    byte[] buffer = new byte[4096];
                    while (true) {
                        final int nbytesRead = in.read(buffer, 0, buffer.length);
                        // Read returns -1 only at end of stream, and the bytes are copied out only
                        // then, so a read failure part way through leaves result null instead of
                        // partial data.
                        if (nbytesRead == -1) {
                            result = byteArrayOutputStream.toByteArray();
                            break;
                        }
                        byteArrayOutputStream.write(buffer, 0, nbytesRead);
                    }
                }
            } catch (IOException e) {
                // nothing to do here
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    byteArrayOutputStream.close();
                    connection.disconnect();
                } catch (Exception e2) {
                    // nothing to do here
                }
            }
        }
        if (!isCanceled) {
            if (result != null) {
                LogWrapper.d(LOG_TAG, "image data loaded. data size: " + result.length);
            } else {
                LogWrapper.d(LOG_TAG, "image data is null");
            }
            mListener.onBinaryFileReceived(result);
        }
    }
}
