/*
 * Wraps one private SharedPreferences file and an in-memory boolean table in a single shared
 * instance; the public constants are the key names callers pass in. getInstance must run first,
 * because it binds the static preference handle and editor that every persistent getter and setter
 * reads. Getters fall back to the caller's default when no handle is bound or the key is absent,
 * and each setter commits its one change at once. The temp boolean pair never touches storage, so
 * those values last only as long as the process.
 */
package de.lanteto.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Hashtable;

public final class Preferences {

	/**
	 * Stored values are found only by these exact strings, so renaming one makes later reads miss
	 * the old value and return the caller's default.
	 */
	public static final String LOCAL_TIPPS_STORED = "localTippsStored";
    public static final String PREFERENCES_LOCAL_OFFERS_BADGE_SHOWN = "localOffersBadgeShown";

    public static final String PREFERENCE_RESPONSE_BUTTON_TOOL_TIPP_SHOWN = "responseButtonToolTippShown";
	public static final String PREFERENCE_SOUND_ENABLED = "soundSetting";
	public static final String PREFERENCE_SYNC_ON_APP_START = "syncOnAppStart";
    public static final String PREFERENCE_SAVE_ENTRIES_TO_CONTACTS = "saveEntriesToContacts";

    public static final String CONTACT_ACCOUNT_NAME = "ContactAccountName";
    public static final String CONTACT_ACCOUNT_TYPE = "ContactAccountType";
    public static final String CONTACT_GROUP_ID = "ContactGroupId";
    public static final String CONTACT_REMEMBER_ACCOUNT_GROUP = "ContactRememberAccountGroup";

	public static final String PREFERENCE_NUM_APP_STARTS = "numAppStarts";
	public static final String PREFERENCE_FACEBOOK_DO_NOT_ASK_FOR_RATING = "facebookAskForRating";
    public static final String CONTACT_DIALOG_SHOWN = "ContactDialogShown";
    public static final String PREFERENCE_APP_VERSION = "appVersion";
    public static final String PREFERENCE_APP_BRAND = "appBrand";

	public static final String PREFERENCE_UNIQUE_DEVICE_ID = "uniqueDeviceId";
	public static final String PREFERENCE_AUTH_TOKEN = "authToken";
	public static final String PREFERENCE_USER_ID = "userId";
	public static final String PREFERENCE_USER_USERNAME = "username";
	public static final String PREFERENCE_USER_USER_EMAIL = "user_email";
	public static final String PREFERENCE_USER_LOGIN_ORIGIN = "userLoginOrigin";
	public static final String PREFERENCE_SHOW_INFO_SCREEN_ON_APP_START = "showInfoScreenOnAppStart";
	public static final String PREFERENCE_HIDE_QUICKSEARCH_TIPP_DIALOG = "hideQuicksearchTippDialog";
	public static final String PREFERENCE_HIDE_QUICKSEARCH_TIPP_LONGCLICK_DIALOG = "hideQuicksearchLongclickTippDialog";
	public static final String PREFERENCE_CALL_MONITOR_ENABLED = "callMonitor";
	public static final String PREFERENCE_CALL_MONITOR_ACTIVITY_ON_CALL_END_ENABLED = "callMonitorActivityOnCallEnd";
    public static final String PREFERENCE_CONNECTED_SUGGESTOR_ENABLED = "conntectedSuggestorEnabled";
	
	public static final String PREFERENCE_LOCAL_TIPPS_CAR = "localTippsCar";
	public static final String PREFERENCE_LOCAL_TIPPS_HEALTH = "localTippsHealth";
	public static final String PREFERENCE_LOCAL_TIPPS_HOTELS = "localTippsHoltels";
	public static final String PREFERENCE_LOCAL_TIPPS_RESTAURANT = "localTippsRestaurants";
	public static final String PREFERENCE_LOCAL_TIPPS_WELLNESS = "localTippsWellness";

    public static final String PREFERENCE_OVERRIDE_URLS = "overrideUrls";
	
	public static final String PREFERENCE_LOCAL_OFFERS_SERVER_KEY = "localOffersServerKey";
	public static final String PREFERENCE_LOCAL_OFFERS_SERVER_URL = "localOffersServerUrl";

	private static Preferences mInstance;
	private static SharedPreferences mPreferences;
	private static Editor mEditor;
		
	/**
	 * Backs getTempBoolean and setTempBoolean only and is never written to the preferences file.
	 */
	private Hashtable<String, Boolean> mBooleanValues = new Hashtable<String, Boolean>();
	
	/**
	 * The instance is created once, but the "lantetoPreferences" file and its editor are reopened
	 * with the given context on every call, so the latest caller's context backs all later reads
	 * and writes.
	 */
	public static Preferences getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new Preferences();
		}

		mPreferences = context.getSharedPreferences(
				"lantetoPreferences", Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
		
		return mInstance;
	}
	
	/**
	 * Returns defaultVal both before getInstance has run and when nothing is stored under the key.
	 */
	public boolean getBoolean(String key, boolean defaultVal) {
		if (mPreferences != null) {
			defaultVal = mPreferences.getBoolean(key, defaultVal);
		}
		return defaultVal;
	}
	
	/**
	 * Reads only the in-memory table, so a value saved with setBoolean is not seen here; a null
	 * key throws NullPointerException because Hashtable rejects null keys.
	 */
	public boolean getTempBoolean(String key, boolean defaultVal) {

		if (mBooleanValues.get(key) != null) {
			defaultVal = mBooleanValues.get(key);
		}
		
		return defaultVal;
	}

	/**
	 * A value stored under the same key with another type makes SharedPreferences throw
	 * ClassCastException.
	 */
	public int getInt(String key, int defaultVal) {
		if (mPreferences != null) {
			defaultVal = mPreferences.getInt(key, defaultVal);
		}
		return defaultVal;
	}

	public long getLong(String key, long defaultVal) {
		if (mPreferences != null) {
			defaultVal = mPreferences.getLong(key, defaultVal);
		}
		return defaultVal;
	}
	
	public String getString(String key, String defaultVal) {
		if (mPreferences != null) {
			defaultVal = mPreferences.getString(key, defaultVal);
		}
		return defaultVal;
	}
	
	/**
	 * Does nothing if getInstance never ran; commit writes on the calling thread, and its success
	 * result is ignored.
	 */
	public void setBoolean(String key, boolean value) {
		if (mEditor != null) {
			mEditor.putBoolean(key, value);
			mEditor.commit();
		}
	}
	
	public void setTempBoolean(String key, boolean value) {
		mBooleanValues.put(key, value);
	}
	
	public void setInt(String key, int value) {
		if (mEditor != null) {
			mEditor.putInt(key, value);
			mEditor.commit();
		}
	}
	
	public void setLong(String key, long value) {
		if (mEditor != null) {
			mEditor.putLong(key, value);
			mEditor.commit();
		}
	}

	/**
	 * Passing null removes the key, so a later getString returns the caller's default.
	 */
	public void setString(String key, String value) {
		if (mEditor != null) {
			mEditor.putString(key, value);
			mEditor.commit();
		}
	}
}
