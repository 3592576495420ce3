/*
 * Collects the app's brand-specific settings behind static lookups: fixed strings, resource ids,
 * one shared PortalLinksLanteto and a map of ad unit ids filled once when the class loads. Most
 * values are constant. The application layout depends on Utils.useTabletLayout, and the
 * local-offers URL and key come from Preferences whenever those keys have been stored.
 */
package de.lanteto.android.customizer;

import android.content.Context;
import android.widget.Button;

import com.facebook.android.Facebook;

import de.lanteto.android.R;
import de.lanteto.android.facebook.FacebookHandler;
import de.lanteto.android.quicksearch.IconItem;
import de.lanteto.android.splash.SplashConfiguration;
import de.lanteto.android.splash.SplashConfigurationLanteto;
import de.lanteto.android.utils.PortalLinks;
import de.lanteto.android.utils.Preferences;
import de.lanteto.android.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The product's static configuration: layouts, brand, links, ads and device flags of the Lanteto app.
 */
public final class Customizer {

	public static final String BRAND = "lanteto";

	public static final String DETAIL_ACTIVITY_CLASS_NAME = "de.lanteto.android.activities.detail.DetailActivity";

	/** Default of the local-offers service until a startup reply has named one (pref localOffersServerUrl). */
	public static final String LOCAL_OFFERS_API_URL = "http://offers.example/api/";

	public static final String LOCAL_OFFERS_API_KEY = "LOCAL_OFFERS_API_KEY_PLACEHOLDER";

	public static final String TRADE_LOGO_HREF = "http://www.search-service.example/images/lanteto_logo.png";

	/**
	 * Created once at class load and returned by getPortalLinks, so every caller gets the same
	 * instance.
	 */
	private static final PortalLinks PORTAL_LINKS = new PortalLinksLanteto();

	/**
	 * Filled only in the static block below, with keys 0, 1 and 2; getGoogleAdUnits returns this
	 * same map object.
	 */
	private static final Map<Integer, String> GOOGLE_AD_UNITS = new HashMap<Integer, String>();

	static {
		GOOGLE_AD_UNITS.put(Integer.valueOf(0), "AD_UNIT_DETAIL_PLACEHOLDER");
		GOOGLE_AD_UNITS.put(Integer.valueOf(1), "AD_UNIT_LIST_1_PLACEHOLDER");
		GOOGLE_AD_UNITS.put(Integer.valueOf(2), "AD_UNIT_LIST_2_PLACEHOLDER");
	}

	/**
	 * Private so the class is used only through its static members.
	 */
	private Customizer() {
	}

	public static int getApplicationLayout(Context context) {
		// The tablet layout is picked only from Utils.useTabletLayout; supportsTabletLayout is not
		// consulted here.
		return Utils.useTabletLayout(context) ? R.layout.application_layout_tablet : R.layout.application_layout;
	}

	/**
	 * The context is unused; the same title bar layout is returned on every call.
	 */
	public static int getTitleBarLayout(Context context) {
		return R.layout.title_bar;
	}

	public static SplashConfiguration getSplashConfiguration() {
		// Builds a new configuration on each call instead of caching one.
		return new SplashConfigurationLanteto();
	}

	public static int getStartActivityBackgroundColorResourceId() {
		return R.color.startActivityBackgroundColor;
	}

	public static int getStartActivityBrandImageResourceId() {
		return R.drawable.logo_lanteto;
	}

	public static int getCustomButtonBackgroundDrawable() {
		return R.drawable.custom_button_bg;
	}

	public static int getCustomButtonLightBackgroundDrawable() {
		return R.drawable.custom_button_bg_light;
	}

	/**
	 * Both Blackberry flags are fixed at false here.
	 */
	public static boolean getIsBlackberrySmartphone() {
		return false;
	}

	public static boolean getIsBlackberryPlaybook() {
		return false;
	}

	public static boolean supportsTabletLayout() {
		return true;
	}

	public static String getBrand() {
		return BRAND;
	}

	public static String getAppName(Context context) {
		return context.getString(R.string.applicationName);
	}

	public static PortalLinks getPortalLinks() {
		return PORTAL_LINKS;
	}

	public static String getDetailActivityClassName() {
		return DETAIL_ACTIVITY_CLASS_NAME;
	}

	/**
	 * The base URL that the last startup reply stored, else the default.
	 */
	public static String getLocalOffersApiURL(Context context) {
		return Preferences.getInstance(context).getString("localOffersServerUrl", LOCAL_OFFERS_API_URL);
	}

	public static String getLocalOffersApiKey(Context context) {
		// Works like the URL lookup: a stored "localOffersServerKey" wins, and the constant is
		// used only when that key is absent.
		return Preferences.getInstance(context).getString("localOffersServerKey", LOCAL_OFFERS_API_KEY);
	}

	public static String getQuickSearchIconBackgroundColor(IconItem item) {
		// Delegates to the item, so a null item throws NullPointerException.
		return item.getIconBackgroundColor();
	}

	public static String getTradeLogoHref() {
		return TRADE_LOGO_HREF;
	}

	public static Facebook getFacebook(Context context) {
		// Ignores the context and returns a new Facebook object on every call, so any token must
		// be put onto that instance again, for example through SessionStore.restore.
		return new Facebook(FacebookHandler.APP_ID_LANTETO_LIVE);
	}

	public static Map<Integer, String> getGoogleAdUnits() {
		return GOOGLE_AD_UNITS;
	}

	public static void labelNewAccountButton(Button button, Context context) {
		// Replaces whatever text the button had with the localized login label.
		button.setText(context.getString(R.string.LoginLantetoLabel));
	}

	public static String getAppDownloadLinkDescription(Context context) {
		return context.getString(R.string.AppDownloadLinkDescription);
	}

	public static CharSequence getReverseMonitorPoweredByText(Context context) {
		return context.getString(R.string.ReverseMonitorPoweredBy);
	}
}
