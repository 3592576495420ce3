/*
 * Builds the user agent string from device, app and location data, and URL-encodes query text as
 * UTF-8. generateUserAgent joins its fields with "/" in a fixed order that must be read by
 * position, so inserting or removing a field shifts every later one.
 */
package de.lanteto.android.net;

import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import de.lanteto.android.customizer.Customizer;
import de.lanteto.android.location.LocationHelper;
import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpHelper {

    /**
     * Generate the user agent string.
     * 
     * @param ctx {@link Context}
     * 
     * @return user agent as {@link String}
     */
    public static String generateUserAgent(final Context ctx) {
        if (ctx == null) {
            return null;
        }

        final LocationHelper locationHelper = LocationHelper.getInstance(ctx);

        String ret = "";
        // A model of "generic", in any case, becomes "Android Emulator"; a null model leaves the
        // field empty.
        ret +=
            Build.MODEL != null ? (!Build.MODEL.equalsIgnoreCase("generic") ? "Android " + Build.MODEL
                    : "Android Emulator") : "";
        ret += "/";
        ret += Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "";
        ret += " (";
        ret += Build.VERSION.INCREMENTAL != null ? Build.VERSION.INCREMENTAL : "";
        ret += ")";
        ret += "/";
        ret += Utils.getImei(ctx);
        ret += "/";
        ret += Build.BRAND != null ? Build.BRAND : "";
        ret += "/";
        ret += Utils.getVersionNumber(ctx) != null ? Utils.getVersionNumber(ctx) : "";
        ret += "/";
        ret += Customizer.getBrand();
        ret += "/";

        // The separator added after the brand and the one below leave an empty field between the
        // customizer brand and the screen width; the two separators after the cell id do the same
        // before the LAC.
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        ret += "/";
        ret += display.getWidth();
        ret += "/";
        ret += display.getHeight();
        ret += "/";
        ret += locationHelper != null ? locationHelper.getCellId() : "";
        ret += "/";
        ret += "/";
        ret += locationHelper != null ? locationHelper.getLac() : "";
        ret += "/";
        ret += locationHelper != null ? locationHelper.getLongitude() : "";
        ret += "/";
        ret += locationHelper != null ? locationHelper.getLatitude() : "";
        ret += "/";
        LogWrapper.d("UserAgent", ret);

        return ret;
    }

    /**
     * Returns an empty string if UTF-8 is unsupported; for example, "a b&c" becomes "a+b%26c".
     */
    public static String urlEncode(final String text) {
        String query = "";
        try {
            query = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // just return empty
        }
        return query;
    }
}
