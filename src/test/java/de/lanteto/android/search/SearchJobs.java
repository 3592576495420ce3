package de.lanteto.android.search;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import de.lanteto.android.Lanteto;
import de.lanteto.android.R;
import de.lanteto.android.activities.Splash;
import de.lanteto.android.activities.searchresult._SearchResultActivity;

import host.AppHost;

import org.robolectric.Shadows;

/** Steps the search tests share: reaching the main screen, a GPS fix, waiting for result rows. */
final class SearchJobs {

    private SearchJobs() {
    }

    /** The main screen after the first start's intro pages were closed. */
    static Lanteto mainScreen() {
        AppHost.launch();
        Lanteto main = AppHost.startNext();
        Splash intro = AppHost.startNext();
        AppHost.nextStartedIntent(); // Info, opened once by the intro
        AppHost.tapText(intro, "Schließen");
        return main;
    }

    static LocationManager locationManager() {
        return (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The device's GPS reports a fix at this place now, to whoever listens. */
    static void gpsFix(double longitude, double latitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf(locationManager()).simulateLocation(fix);
        AppHost.idle();
    }

    /** What the field with this id shows. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts the result screen the app asked for and waits until its list shows a row with the text. */
    static _SearchResultActivity resultsShowing(String text) {
        _SearchResultActivity results = AppHost.startNext();
        ListView list = (ListView) results.findViewById(R.id.standardResultList);
        AppHost.waitFor("a result row \"" + text + "\"", () -> AppHost.findText(list, text) != null);
        return results;
    }
}
