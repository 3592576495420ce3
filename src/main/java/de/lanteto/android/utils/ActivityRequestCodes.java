/*
 * Gathers fixed integer codes under named constants; the fourteen values are all distinct, so any
 * code read back maps to exactly one constant here.
 */
package de.lanteto.android.utils;

/**
 * This class only defines the important ActivityRequest codes.
 *
 */
public class ActivityRequestCodes {

	public final static int ACTIVITY_SETTINGS = 6;
	public final static int ACTIVITY_SPLASH = 2;
	public final static int ACCOUNT_CHOOSER_ACTIVITY = 8;
	public final static int ACCOUNT_ADVANTAGES_ACTIVITY = 11;
	public final static int LANTETO_REGISTRATION_LOGIN_ACTIVITY = 7;

	public final static int ATIVITY_SEARCH_META = 3;
	public final static int SERVICE_INCOMING_CALL = 4;
	public final static int FACEBOOK_APP = 9;
	public final static int CONFIRM_ANB_ACTIVITY = 10;
	public final static int META_SEARCH_ACTIVITY = 15;

	public final static int RATING_ACTIVITY = 12;

	public final static int QUICKSEARCH_ACTIVITY = 14;

	public final static int LOCATION_ACTIVITY = 13;

	/**
	 * A new code must avoid every value already in use here, which covers 2 to 4 and 6 to 16.
	 */
	public final static int ADDRESS_SEARCH_RESULT_ACTIVITY = 16;

}
