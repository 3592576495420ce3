/* Stand-in for the old Facebook SDK (com.facebook.android.Facebook): holds a session's access
 * token. There is no Facebook service here: sign-in and dialogs are reported as cancelled, and
 * requests fail with an IOException. Not the real library. */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {

    public interface DialogListener {

        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private volatile String mAccessToken;
    private volatile long mAccessExpires;

    /**
     * The app id is not used.
     */
    public Facebook(String appId) {
    }

    /**
     * True when an access token is set and its expiry time is 0 (never) or still ahead.
     */
    public boolean isSessionValid() {
        return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
    }

    /**
     * Sign-in cannot happen here: the listener's onCancel is called at once.
     */
    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Nothing to finish, as authorize starts no activity.
     */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Clears the token and its expiry, and returns "true".
     */
    public String logout(Context context) throws MalformedURLException, IOException {
        mAccessToken = null;
        mAccessExpires = 0;
        return "true";
    }

    /**
     * Always throws: there is no Facebook service to ask.
     */
    public String request(String graphPath) throws MalformedURLException, IOException {
        throw new IOException("no Facebook service");
    }

    /**
     * No dialog can be shown: the listener's onCancel is called at once.
     */
    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    /**
     * Expiry time in milliseconds since 1970, 0 for never.
     */
    public long getAccessExpires() {
        return mAccessExpires;
    }

    public void setAccessExpires(long time) {
        mAccessExpires = time;
    }
}
