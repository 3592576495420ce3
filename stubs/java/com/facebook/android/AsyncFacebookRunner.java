/* Stand-in for the old Facebook SDK (com.facebook.android.AsyncFacebookRunner): runs Facebook
 * requests in the background. There is no Facebook service here, so every request ends in
 * onIOException. Not the real library. */
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

    public interface RequestListener {

        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }

    /**
     * The Facebook object is not used: no request is sent.
     */
    public AsyncFacebookRunner(Facebook facebook) {
    }

    /**
     * Calls listener.onIOException with the given state, on a new thread.
     */
    public void request(final String graphPath, Bundle parameters, final String httpMethod,
            final RequestListener listener, final Object state) {
        new Thread() {
            @Override
            public void run() {
                listener.onIOException(
                        new IOException("no Facebook service (" + httpMethod + " " + graphPath + ")"), state);
            }
        }.start();
    }
}
