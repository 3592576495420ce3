/* Stand-in for the old Facebook SDK (com.facebook.android.Facebook): holds a session's access
 * token. There is no Facebook service here. Until a run or test signs in an account with
 * signInAs, sign-in and dialogs are reported as cancelled and requests fail with an IOException.
 * With an account signed in, authorize completes with a token, the "me" request answers that
 * account, and a post (the "stream.publish" dialog or a POST to "me/feed", see
 * AsyncFacebookRunner) is kept and answered with its id. Not the real library. */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

    public interface DialogListener {

        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    /** The account that signs in: id, name, e-mail; null while none is set. */
    private static String[] sAccount;
    private static final List<Bundle> POSTS = new ArrayList<Bundle>();
    private static int sTokens;

    private volatile String mAccessToken;
    private volatile long mAccessExpires;

    /**
     * The app id is not used.
     */
    public Facebook(String appId) {
    }

    /**
     * The setting of a run or test: the Facebook account that signs in from now on (id, name,
     * e-mail), or none when id is null, so that sign-in and dialogs end as cancelled again.
     */
    public static synchronized void signInAs(String id, String name, String email) {
        sAccount = id == null ? null : new String[] { id, name, email };
    }

    /** The posts made so far, oldest first: the parameters sent, with the "id" given to each. */
    public static synchronized List<Bundle> getPosts() {
        List<Bundle> posts = new ArrayList<Bundle>();
        for (Bundle post : POSTS) {
            posts.add(new Bundle(post));
        }
        return posts;
    }

    /**
     * True when an access token is set and its expiry time is 0 (never) or still ahead.
     */
    public boolean isSessionValid() {
        return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
    }

    /**
     * Without an account the listener's onCancel is called at once. With one the user is taken to
     * have allowed the permissions: a new token that does not expire (offline_access) is set and
     * onComplete gets it.
     */
    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        String token;
        synchronized (Facebook.class) {
            token = sAccount == null ? null : sAccount[0] + "-token-" + (++sTokens);
        }
        if (token == null) {
            if (listener != null) {
                listener.onCancel();
            }
            return;
        }
        mAccessToken = token;
        mAccessExpires = 0;
        if (listener != null) {
            Bundle values = new Bundle();
            values.putString("access_token", token);
            values.putString("expires_in", "0");
            listener.onComplete(values);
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
     * A GET of the graph path. Without an account it throws, as there is no Facebook service to
     * ask.
     */
    public String request(String graphPath) throws MalformedURLException, IOException {
        return graph(graphPath, null, "GET");
    }

    /**
     * The graph answer for the signed-in account: "me" gives its id, name and email, a POST to
     * "me/feed" keeps the post and gives its id. Without a valid session, or for another path, the
     * answer is an error object, as Facebook sends it.
     */
    String graph(String graphPath, Bundle parameters, String httpMethod) throws IOException {
        synchronized (Facebook.class) {
            if (sAccount == null) {
                throw new IOException("no Facebook service (" + httpMethod + " " + graphPath + ")");
            }
            try {
                if (!isSessionValid()) {
                    return error("OAuthException", "An active access token must be used.");
                } else if ("me".equals(graphPath) && "GET".equals(httpMethod)) {
                    return new JSONObject().put("id", sAccount[0]).put("name", sAccount[1])
                            .put("email", sAccount[2]).toString();
                } else if ("me/feed".equals(graphPath) && "POST".equals(httpMethod)) {
                    return new JSONObject().put("id", post(parameters)).toString();
                }
                return error("GraphMethodException", "Unsupported " + httpMethod + " request: " + graphPath);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }

    private static String error(String type, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("type", type).put("message", message)).toString();
    }

    /** Keeps the post of the signed-in account and returns its id "accountId_n". */
    private static String post(Bundle parameters) {
        Bundle post = parameters == null ? new Bundle() : new Bundle(parameters);
        post.remove("access_token");
        String id = sAccount[0] + "_" + (POSTS.size() + 1);
        post.putString("id", id);
        POSTS.add(post);
        return id;
    }

    /**
     * Without an account or a valid session, or for another action than "stream.publish", no
     * dialog can be shown: the listener's onCancel is called at once. Otherwise the user is taken
     * to have shared what the parameters hold: the post is kept and onComplete gets its "post_id".
     */
    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        String postId;
        synchronized (Facebook.class) {
            postId = sAccount != null && "stream.publish".equals(action) && isSessionValid() ? post(parameters) : null;
        }
        if (listener == null) {
            return;
        }
        if (postId == null) {
            listener.onCancel();
        } else {
            Bundle values = new Bundle();
            values.putString("post_id", postId);
            listener.onComplete(values);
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
