/*
 * Static helpers for an Android client app that format phone numbers, dates and version labels,
 * compute MD5 hex strings, and detect device traits such as a tablet-sized screen or SMS support.
 * Several methods keep results in static fields, so each value is computed or read from
 * Preferences once per process and reused. The auth token moves from setAuthToken or getAuthToken
 * into a shared field, and generateAuthToken then reads that field to build a signed token.
 * getUniqueDeviceId and getClientObject share the device id, which is generated once, hashed with
 * generateMD5Hex and persisted.
 */
package de.lanteto.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import de.lanteto.android.R;
import de.lanteto.android.customizer.Customizer;
import de.lanteto.android.result.SearchResultDataItem;
import de.lanteto.android.result.SearchResultDataItem.EntryPhoneNumber;
import de.lanteto.android.startup.StartUpData;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class Utils {

	private static final String LOG_TAG = Utils.class.getSimpleName();

	/**
	 * 24 * 3,600,000 ms = 86,400,000 ms; the long literals keep the product out of int arithmetic.
	 */
	public static final long MILLISECONDS_DAY = 24L * (60L * 60L * 1000L);

	/**
	 * Shortest screen side, in dp, at or above which useTabletLayout reports a tablet.
	 */
	private static final int TABLET_MIN_DP = 600;

	/**
	 * Cache shared by getAuthToken, setAuthToken and generateAuthToken; generateAuthToken reads
	 * only this field, so one of the other two must run first.
	 */
	private static String mAuthToken = null;

	/**
	 * Holds the client description only after it has been built without error; getClientObject
	 * clears it on failure so the next call retries.
	 */
	private static JSONObject mClientObject = null;

	/**
	 * Per-process copy of the id persisted under "uniqueDeviceId".
	 */
	private static String mUniqueDeviceId = null;

	/**
	 * Short size of device in dense pixels (dp)
	 */
	private static int mShortSizeDp = -1;

	/**
	 * Each part is optional. A country code gets a "+" if it lacks one; an area code gets a trunk
	 * "0" only when no country code came first. For example, ("49","30","123456","7") gives "+49
	 * 30 123456 7", and (null,"30","123456",null) gives "030 123456". A number with no prefix
	 * parts keeps its leading space.
	 */
	public static String buildPhoneNumberDisplayString(String countryCode,
			String areaCode, String number, String extension) {
		StringBuffer buffer = new StringBuffer();
		if (countryCode != null && countryCode.length() > 0) {
			if (!countryCode.startsWith("+")) {
				buffer.append("+");
			}
			buffer.append(countryCode);
		}
		if (areaCode != null && areaCode.length() > 0) {
			if (buffer.length() > 0) {
				buffer.append(" ");
			} else {
				buffer.append("0");
			}
			buffer.append(areaCode);
		}
		if (number != null && number.length() > 0) {
			buffer.append(" ");
			buffer.append(number);
		}
		if (extension != null && extension.length() > 0) {
			buffer.append(" ");
			buffer.append(extension);
		}
		return buffer.toString();
	}

	/**
	 * Returns 32 uppercase hex digits, unlike generateMD5Hex, which returns lowercase ones. The
	 * string is encoded with the platform default charset.
	 */
	public static String computeMD5(String anyData)
			throws NoSuchAlgorithmException {
		StringBuffer sb = new StringBuffer();
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] result = md.digest(anyData.getBytes());
		for (int i = 0; i < result.length; i++) {
			int b = (int) result[i];
			if (b < 0) {
				// Maps a negative signed byte to its unsigned value: -1 gives (1^255)+1 = 255, and
				// -128 gives (128^255)+1 = 128.
				b = ((b * -1) ^ 255) + 1;
			}
			sb.append(new StringBuilder(String.valueOf(toHex(b >>> 4)))
					.append(toHex(b & 15)).toString());
		}
		return sb.toString();
	}

	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1, so index 0 is Sunday.
	 */
	private static final String[] weekdays = new String[] { "Sonntag",
			"Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag",
			"Samstag" };

	/**
	 * The timestamp is in seconds. Past times within the current day or the one before get a
	 * relative label, and times two to six days back get a weekday name. Future times and older
	 * ones fall back to "dd.MM.yyyy" in the default time zone.
	 */
	public static String dateToLabel(long timestamp) {
		timestamp *= 1000l;
		long now = System.currentTimeMillis();
		String s;

		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		s = sdf.format(new Date(timestamp));

		if (now >= timestamp) {

			long eintagInMS = 24 * 60 * 60 * 1000l;
			// Day boundaries come from now modulo one day, i.e. UTC midnight, shifted by one hour.
			// For example, with the timestamp at 10:00 UTC yesterday, difference = 14h + 24h - 1h
			// = 37h, which divides to 1 and gives "Gestern".
			long difference = (now - now % eintagInMS) - timestamp
					+ eintagInMS - 3600000L;
			int intDiff = (int) (difference / eintagInMS);

			if (intDiff == 0) {
				return "Heute";
			} else if (intDiff == 1) {
				return "Gestern";
			} else if (intDiff >= 2 && intDiff <= 6) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(timestamp);
				int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
				if (weekday >= 0 && weekday <= 6) {
					weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
					return weekdays[weekday];
				}
			}
		}
		return s;
	}

	/**
	 * Matching is case-sensitive on lowercase three-letter keys; any other non-null input is
	 * returned unchanged.
	 */
	public static String englishShortToGermanLongWeekday(String germanWeekday) {
		if (germanWeekday == null) {
			return null;
		}
		if (germanWeekday.equals("mon")) {
			return "Montag";
		} else if (germanWeekday.equals("tue")) {
			return "Dienstag";
		} else if (germanWeekday.equals("wed")) {
			return "Mittwoch";
		} else if (germanWeekday.equals("thu")) {
			return "Donnerstag";
		} else if (germanWeekday.equals("fri")) {
			return "Freitag";
		} else if (germanWeekday.equals("sat")) {
			return "Samstag";
		} else if (germanWeekday.equals("sun")) {
			return "Sonntag";
		}
		return germanWeekday;
	}

	/**
	 * Splits the cached token at its first ':' (ignored at index 0) into a and b, then hashes a +
	 * b + sk. Input "abc:def" yields "abc:def:" followed by the lowercase MD5 hex of "abcdef" plus
	 * sk. With no cached token, a and b stay empty and the prefix becomes the text "null".
	 */
	public static String generateAuthToken() {
		String a = "";
		String b = "";
		if (mAuthToken != null) {
			int i = mAuthToken.indexOf(':');
			if (i > 0) {
				a = mAuthToken.substring(0, i);
				b = mAuthToken.substring(i + 1);
			}
		}

		String sk = "SECRET_KEY_PLACEHOLDER";
		String token = generateMD5Hex(a + b + sk);
		LogWrapper.d("Utils", "token to generate auth hash:");
		LogWrapper.d("Utils", "challenge: " + mAuthToken);
		LogWrapper.d("Utils", "a: " + a);
		LogWrapper.d("Utils", "b: " + b);
		LogWrapper.d("Utils", "resulting hash: " + token);
		return new StringBuilder(String.valueOf(mAuthToken)).append(":")
				.append(token).toString();
	}

	/**
	 * Each byte is masked to 0–255 and left-padded to two lowercase hex digits, so 0x0A becomes
	 * "0a". Any exception yields an empty string.
	 */
	public static String generateMD5Hex(String anyData) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(anyData.getBytes());
			byte[] result = md.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < result.length; i++) {
				String hex = Integer.toHexString(255 & result[i]);
				for (int j = 0; j < 2 - hex.length(); j++) {
					hexString.append("0");
				}
				hexString.append(hex);
			}
			return hexString.toString();
		}
		catch (Exception e) {
			return "";
		}
	}

	/**
	 * Preferences are read only while the cache is null, so an absent key is looked up again on
	 * every call.
	 */
	public static String getAuthToken(Context context) {
		Preferences prefs = Preferences.getInstance(context);
		if (mAuthToken == null) {
			mAuthToken = prefs.getString("authToken", null);
		}
		return mAuthToken;
	}

	/**
	 * Builds the description once and caches it. If any put or the package lookup throws, the
	 * partly filled object is returned but not cached, so a later call rebuilds it from scratch.
	 */
	public static JSONObject getClientObject(Context context) {
		if (mClientObject == null) {
			mClientObject = new JSONObject();
			try {
				mClientObject.put("brand", Customizer.getBrand());
				mClientObject.put("source", "Sample-App");
				mClientObject.put("sysCategory", "Android");
				mClientObject.put("version", context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionName);
				mClientObject.put("sysVersion", Build.VERSION.RELEASE);

				// May generate and persist the device id as a side effect.
				mClientObject.put("uniqueId", getUniqueDeviceId(context));
				mClientObject.put("device", Build.MODEL);
				mClientObject.put("displayResolution", new StringBuilder(
						String.valueOf(getDisplayWidth(context)))
						.append("x").append(getDisplayHeight(context))
						.toString());
			} catch (Exception exception) {
				LogWrapper.d(LOG_TAG, "Unable to fill client object: " + exception);
				JSONObject partialClientObject = mClientObject;
				mClientObject = null;
				return partialClientObject;
			}
		}
		return mClientObject;
	}

	/**
	 * Converts dp to pixels using 160 dpi as the baseline, with integer truncation: 10 dp at 240
	 * dpi gives 15.
	 */
	public static int getDPI(int i, Activity activity) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		int j = displaymetrics.densityDpi;
		return (i * j) / 160;
	}

	/**
	 * Takes Calendar.DAY_OF_WEEK values; any value outside Monday–Saturday, including out-of-range
	 * ones, yields "Sonntag".
	 */
	public static String getDayOfWeek(int i) {
		switch (i) {
		case Calendar.MONDAY:
			return "Montag";
		case Calendar.TUESDAY:
			return "Dienstag";
		case Calendar.WEDNESDAY:
			return "Mittwoch";
		case Calendar.THURSDAY:
			return "Donnerstag";
		case Calendar.FRIDAY:
			return "Freitag";
		case Calendar.SATURDAY:
			return "Samstag";
		default:
			return "Sonntag";
		}
	}

	@SuppressWarnings("deprecation")
	public static int getDisplayHeight(Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getHeight();
	}

	@SuppressWarnings("deprecation")
	public static int getDisplayWidth(Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();
	}

	public static String getImei(Context context) {
		TelephonyManager mngr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (mngr != null) {
			return mngr.getDeviceId();
		}
		return null;
	}

	/**
	 * Measures elapsed time from the input to server time (in seconds) when known, otherwise to
	 * the device clock. Up to 1 day gives "Heute", up to 2 days "Gestern", up to 7 days the
	 * weekday name, and beyond that "M d, yyyy" (2012-03-05 becomes "3 5, 2012"). These are
	 * rolling 24-hour windows, not calendar days; a future date gives "Heute" and unparsable input
	 * gives null.
	 */
	public static String getLocalTipsDateString(String dateString) {

		LogWrapper.d(LOG_TAG, "gatLocalTipsDateString() : parsing date: "
				+ dateString);

		// kk is the 1–24 hour field.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
		Date parsedDate = null;
		Date nowDate = null;
		long dif = 0;

		if (StartUpData.getServerTime() > 0) {
			nowDate = new Date(StartUpData.getServerTime() * 1000L);
		} else {
			nowDate = new Date(System.currentTimeMillis());
		}

		try {

			parsedDate = formatter.parse(dateString);

		} catch (ParseException e) {
			parsedDate = null;
		}

		if (parsedDate != null) {

			dif = nowDate.getTime() - parsedDate.getTime();

			LogWrapper.d(LOG_TAG, "dif is: " + dif + " that are " + dif
					/ MILLISECONDS_DAY + " days");

			if (dif <= MILLISECONDS_DAY) {
				LogWrapper.d(LOG_TAG, "heute");
				return "Heute";
			} else if (dif <= 2 * (MILLISECONDS_DAY)) {

				LogWrapper.d(LOG_TAG, "gestern");
				return "Gestern";
			} else {

				Calendar cal = Calendar.getInstance();
				cal.setTime(parsedDate);

				if (dif <= 7 * (MILLISECONDS_DAY)) {

					String toReturn = getDayOfWeek(cal
							.get(Calendar.DAY_OF_WEEK));

					LogWrapper.d(LOG_TAG, "Day of week: " + dateString);

					return toReturn;
				} else {

					formatter.applyPattern("M d, yyyy");
					String toReturn = formatter.format(parsedDate);

					LogWrapper.d(LOG_TAG, "formated date: " + dateString);

					return toReturn;
				}

			}

		}
		return null;
	}

	/**
	 * Codes p1 to p5 are compared case-insensitively; a missing additional block, a null meType or
	 * an unknown code keeps the basic label.
	 */
	public static int getMediaEntryLabelResourceId(SearchResultDataItem result) {
		int res = R.string.entryClassBasic;
		if (result.additional != null && result.additional.meType != null) {
			if (result.additional.meType
					.equalsIgnoreCase("p1")) {
				res = R.string.entryClassExclusive;
			} else if (result.additional.meType
					.equalsIgnoreCase("p2")) {
				res = R.string.entryClassPremiumTop;
			} else if (result.additional.meType
					.equalsIgnoreCase("p3")) {
				res = R.string.entryClassPremium;
			} else if (result.additional.meType
					.equalsIgnoreCase("p4")) {
				res = R.string.entryClassComfort;
			} else if (result.additional.meType
					.equalsIgnoreCase("p5")) {
				res = R.string.entryClassClassic;
			}
		}
		return res;
	}

	// Gibt die Breite des Meta-Suchfensters zurück, angegeben in Prozent
	// der Displaybreite
	public static int getMetaSearchWidth(Context context, int width) {
		// Integer math truncates: 80 percent of 1080 px gives 864.
		int displayWidth = getDisplayWidth(context);

		return ((displayWidth * width) / 100);
	}

	/**
	 * The server offset is in seconds and is scaled to milliseconds before being subtracted from
	 * the device clock.
	 */
	public static long getServerTimeAsMiliseconds() {
		return System.currentTimeMillis() - 1000L
				* StartUpData.getServerTimeDif();
	}

	public static long getServerTimeAsTimestamp() {
		return (System.currentTimeMillis() / 1000)
				- StartUpData.getServerTimeDif();
	}

	/**
	 * Subtracts the top of the visible display frame from the top of the content view, leaving the
	 * height of whatever sits between them.
	 */
	public static int getTitleBarHeight(Activity activity) {
		Rect rectgle = new Rect();
		Window window = activity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		int titleBarHeight = rectgle.top;
		int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT)
				.getTop();
		return contentViewTop - titleBarHeight;
	}

	/**
	 * Resolves the id in three tiers: static cache, then Preferences, then a fresh MD5 hex of the
	 * IMEI, or of a random UUID when there is none. The fresh value is persisted, so it stays the
	 * same across restarts.
	 */
	public static String getUniqueDeviceId(Context context) {
		if (mUniqueDeviceId != null) {
			return mUniqueDeviceId;
		}

		mUniqueDeviceId = Preferences.getInstance(context).getString(
				"uniqueDeviceId", null);
		if (mUniqueDeviceId != null) {
			return mUniqueDeviceId;
		}

		String imei = getImei(context);
		if (imei == null) {
			// kein Gerät mit Telefoniefunktion
			UUID uuid = UUID.randomUUID();
			imei = uuid.toString();
		}
		mUniqueDeviceId = generateMD5Hex(imei);
		Preferences.getInstance(context).setString(
				"uniqueDeviceId", mUniqueDeviceId);
		return mUniqueDeviceId;
	}

	/**
	 * Returns the userId, an "x", and the first six lowercase hex digits of MD5(userId + postfix).
	 * Null is returned only when MD5 is unavailable.
	 */
	public static String getUserIdHash(String userId) {
		try {
			String postfix = "USER_ID_SALT_PLACEHOLDER";
			String hash = computeMD5(userId + postfix);
			return new StringBuilder(String.valueOf(userId)).append("x")
					.append(hash.substring(0, 6).toLowerCase()).toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return null;
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return -1;
		}
	}

	/**
	 * Produces "<label> <versionName> (<versionCode>)\nBuild <buildNumber> - <type>". Server 0
	 * maps to LIVE and 1 to RELEASE; other values leave buildType null, which concatenation
	 * renders as "null".
	 */
	public static String getVersionInfoString(Activity activity) {
		String buildType = null;
		if (ReleaseInfo.getInstance(activity).getServer() == 0) {
			buildType = "LIVE";
		} else if (ReleaseInfo.getInstance(activity).getServer() == 1) {
			buildType = "RELEASE";
		}
		String versionNumber = "";
		if (getVersionNumber(activity) != null) {
			versionNumber = getVersionNumber(activity);
		}
		ApplicationInfo appInfo = null;
		try {
			appInfo = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			LogWrapper.d(LOG_TAG, "Unable to get application info");
		}

		int buildNumber = 0;
		if (appInfo != null && appInfo.metaData != null) {
			// Bundle.getInt returns 0 when the key is absent.
			buildNumber = appInfo.metaData.getInt("buildNumber");
		}

		return new StringBuilder(
				String.valueOf(activity
						.getString(R.string.lantetoInfoProgramVersionLabel)))
				.append(" ")
				.append(versionNumber)
				.append(" (")
				.append(getVersionCode(activity))
				.append(")")
				.append("\nBuild ")
				.append(buildNumber)
				.append(" - " + buildType)
				.toString();
	}

	public static String getVersionNumber(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "unknown";
		}
	}

	/**
	 * The uri argument is used as a package name; any package the manager knows counts as
	 * installed.
	 */
	public static boolean isAppInstalled(Context context, String uri) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (NameNotFoundException e) {
		}
		return false;
	}

	public static boolean isBlackBerry(Context context) {
		if (Customizer.getIsBlackberrySmartphone()
				|| Customizer.getIsBlackberryPlaybook()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isBlackBerryTablet(Context context) {
		if (Customizer.getIsBlackberryPlaybook()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * MATCH_DEFAULT_ONLY limits the query to activities declaring the default category, the ones
	 * startActivity with this intent could launch.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Persists first, then updates the cache that generateAuthToken reads.
	 */
	public static void setAuthToken(String authToken, Context context) {
		Preferences.getInstance(context).setString(
				"authToken", authToken);
		mAuthToken = authToken;
	}

	/**
	 * Checks if an sms gateway is enabled on the device
	 */
	public static boolean smsEnabled(Context context) {
		Intent i = new Intent("android.intent.action.VIEW");
		i.setType("vnd.android-dir/mms-sms");

		// resolveActivity returns null when no activity can handle the SMS/MMS view intent.
		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(
				i, 0);

		if (resolveInfo != null) {
			return true;
		}
		return false;
	}

	/**
	 * Sorts the given list in place and returns that same list. "phone" entries come first, then
	 * "mobile", then all other types, with ties ordered by ascending index. For example,
	 * [mobile#0, fax#1, phone#2] becomes [phone#2, mobile#0, fax#1]. Every type must be non-null
	 * because of the equals calls.
	 */
	public static ArrayList<EntryPhoneNumber> sortPhoneNumbers(
			ArrayList<EntryPhoneNumber> numbers) {
		Collections.sort(numbers, new Comparator<EntryPhoneNumber>() {

			private int getValueForType(String type) {
				if (type.equals("phone")) {
					return 1;
				} else if (type.equals("mobile")) {
					return 2;
				}
				return 3;
			}

			@Override
			public int compare(EntryPhoneNumber n1, EntryPhoneNumber n2) {
				int a = getValueForType(n1.type);
				int b = getValueForType(n2.type);

				int c = a - b;
				if (c == 0) {
					c = n1.index - n2.index;
				}
				return c;
			}
		});
		return numbers;
	}

	/**
	 * Expects 0–15 and returns '0'–'9' or 'A'–'F' via the ASCII offsets 48 and 65.
	 */
	private static final String toHex(int i) {
		if (i < 10) {
			return new StringBuffer().append((char) (i + 48)).toString();
		} else {
			return new StringBuffer().append((char) (65 + (i - 10))).toString();
		}
	}

	/**
	 * device names of known tablets
	 */
	private static final String[] mTabletDeviceNames = new String[] { "A100",
			"A101", "A200", "A210", "A211", "A500", "A501", "A510", " EPAD",
			"A511", "A700", " A 700", "A701", "Slider SL101", "TF201",
			" Transformer Prime TF201", "TF101", " Transformer TF101",
			"TF101G", " Transformer TF101G", "Nexus 7", "ME171",
			"ASUS Transformer Pad TF700KL", "ASUS Pad TF700T",
			" ASUS Transformer Pad TF700T", " Transformer Pad TF700T",
			"ASUS Pad TF300T", " ASUS Transformer Pad TF300T",
			" ASUS Transformer Pad TF300TG", " ASUS Transformer Pad TF300TL",
			" Transformer Pad TF300T", "ASUS Transformer Pad TF300T",
			" ASUS Transformer Pad TF300TG", "M532", "GT-N8000", "GT-P7500",
			"GT-P7510", "GT-P7501", "GT-P7100", "GT-P5100", "GT-P5110",
			"GT-P3100", "GT-P3110", "GT-P6201", "GT-P6211", "GT-P6200",
			"GT-P6210", "GT-P6800", "GT-P6810", "GT-P7320", "GT-P7300",
			"GT-P7310", "GT-P1000", "GT-P1010", "Nexus 10", "Sony Tablet S",
			"AT100", "AT200", "AT270", "AT300", "AT300SE", "AT330", "AT500",
			"AT570" };

	/**
	 * Checks run in order: product support, then the Customizer device-family flags, then the
	 * cached shortest side. On the first run it tries an exact model-name match, then a device
	 * with no phone radio, then the shortest screen side in dp. The first two paths store
	 * TABLET_MIN_DP so later calls return true without rechecking.
	 */
	public static boolean useTabletLayout(Context ctx) {
		// return false if current product does not support a tablet layout
		if (!Customizer.supportsTabletLayout())
			return false;
		if (Utils.isBlackBerry(ctx)) {
			if (Utils.isBlackBerryTablet(ctx)) {
				return true;
			}
			return false;
		}
		//
		// Android
		//
		if (mShortSizeDp <= 0) {
			for (int i = 0; i < mTabletDeviceNames.length; i++) {
				LogWrapper.d(LOG_TAG, "Device name: " + Build.MODEL);
				// The comparison is exact and case-sensitive, so entries with leading spaces match
				// only a model string that has the same space.
				if (mTabletDeviceNames[i].equals(Build.MODEL)) {
					LogWrapper.d(LOG_TAG,
							"Known tablet device. Model name: "
									+ mTabletDeviceNames[i].toString());
					mShortSizeDp = TABLET_MIN_DP;
					return true;
				}
			}
			// if the device does not have telephony, then it must be a tablet.
			TelephonyManager tm = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				// this device does not have phone functions.
				LogWrapper
						.d(LOG_TAG,
								"device without phone capability, assume it's a tablet");
				mShortSizeDp = TABLET_MIN_DP;
				return true;
			}
			// otherwise, check screen size
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) ctx
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);
			// Pixels divided by density give dp, so 1200x1920 at density 2.0 gives 600 (a tablet)
			// and 720x1280 at 2.0 gives 360.
			mShortSizeDp = (int) (Math.min(metrics.widthPixels,
					metrics.heightPixels) / metrics.density);
			LogWrapper.d(LOG_TAG,
					"Calculated short size density: " + mShortSizeDp);
		}
		if (mShortSizeDp >= TABLET_MIN_DP) {
			return true;
		} else {
			return false;
		}
	}
}
