/* Stand-in for the old Facebook SDK (com.facebook.android.AsyncFacebookRunner): runs Facebook
 * requests in the background. There is no Facebook service here: until a run or test signs in an
 * account (Facebook.signInAs) every request ends in onIOException; with one, the Facebook
 * stand-in answers it (a POST to "me/feed" is kept and answered with its id). Not the real
 * library. */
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

    private final Facebook mFacebook;

    /**
     * Requests are sent with the session of this Facebook object.
     */
    public AsyncFacebookRunner(Facebook facebook) {
        mFacebook = facebook;
    }

    /**
     * On a new thread: listener.onComplete with the answer, or onIOException when there is no
     * Facebook service to ask.
     */
    public void request(final String graphPath, final Bundle parameters, final String httpMethod,
            final RequestListener listener, final Object state) {
        new Thread() {
            @Override
            public void run() {
                try {
                    listener.onComplete(mFacebook.graph(graphPath, parameters, httpMethod), state);
                } catch (IOException e) {
                    listener.onIOException(e, state);
                }
            }
        }.start();
    }
}
