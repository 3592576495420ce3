/*
 * Persists a Facebook session's access token and expiry in a private preferences file and loads
 * them back into a session object. Save and restore share the same keys, so a restore after a
 * successful save reproduces both values.
 */
package de.lanteto.android.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook access token and its expiry in SharedPreferences.
 */
public final class SessionStore {

	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_EXPIRES = "expires_in";
	private static final String PREFERENCES_NAME = "facebook-session";

	private SessionStore() {
	}

	public static boolean save(Facebook session, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_TOKEN, session.getAccessToken());
		editor.putLong(KEY_EXPIRES, session.getAccessExpires());
		// commit writes synchronously, and its result is returned: false if the write failed.
		return editor.commit();
	}

	public static boolean restore(Facebook session, Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		session.setAccessToken(preferences.getString(KEY_TOKEN, null));
		// Missing entries fall back to a null token and expiry 0; the return value is the
		// session's own validity check after loading.
		session.setAccessExpires(preferences.getLong(KEY_EXPIRES, 0));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		// Removes both entries, so a later restore loads the defaults.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
