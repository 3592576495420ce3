package de.lanteto.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.lanteto.android.account.AccountChooserActivity;
import de.lanteto.android.account.LantetoRegistrationLoginActivity;
import de.lanteto.android.activities.Splash;
import de.lanteto.android.activities.metasearch.SearchMeta;
import de.lanteto.android.activities.searchresult._SearchResultActivity;
import de.lanteto.android.events.EventTileView;

import host.AppHost;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * The steps of a user that many tests take alike: to the main screen, the search form, a search, a GPS fix, a
 * log-in where the app asks for an account.
 */
public final class UserSteps {

    private UserSteps() {
    }

    /** The tile of the main screen's Events section that shows the label. */
    public static EventTileView eventTile(Lanteto main, String label) {
        View view = AppHost.findText(main.findViewById(R.id.gvEvents), label);
        while (!(view instanceof EventTileView)) {
            view = (View) view.getParent();
        }
        return (EventTileView) view;
    }

    /** The quick-search icon grid of the screen. */
    public static View icons(Activity screen) {
        return screen.findViewById(R.id.quicksearchPageFragmentExtendedGridView);
    }

    /** The main screen after the first start's intro pages were closed. */
    public static Lanteto mainScreen() {
        AppHost.launch();
        Lanteto main = AppHost.startNext();
        Splash intro = AppHost.startNext();
        AppHost.nextStartedIntent(); // Info, opened once by the intro
        AppHost.tapText(intro, "Schließen");
        return main;
    }

    /** The search form, opened with the "what" field of the main screen. */
    public static SearchMeta searchForm(Lanteto main) {
        AppHost.tap(main.findViewById(R.id.whatMain));
        return AppHost.startNext();
    }

    /** The search form, opened with the "what" field of the main screen after the first start. */
    public static SearchMeta searchForm() {
        return searchForm(mainScreen());
    }

    /** Types a trade and a city into the search form's trade tab (a tablet's is on the main screen) and taps "Suchen". */
    public static void search(Activity form, String trade, String city) {
        AppHost.type(form, R.id.whatSearchMetaBusiness, trade);
        AppHost.type(form, R.id.cityBusiness, city);
        AppHost.tap(form.findViewById(R.id.searchPhoneSearchButtonBusiness));
    }

    public static LocationManager locationManager() {
        return (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The device's GPS reports a fix at this place now, to whoever listens. */
    public static void gpsFix(double longitude, double latitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf(locationManager()).simulateLocation(fix);
        AppHost.idle();
    }

    /** Whether the activity's window shows the text. */
    public static boolean shows(Activity activity, String text) {
        return AppHost.findText(activity.getWindow().getDecorView(), text) != null;
    }

    /** What the field with this id shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts the result screen the app asked for and waits until its list shows a row with the text. */
    public static _SearchResultActivity resultsShowing(String text) {
        _SearchResultActivity results = AppHost.startNext();
        ListView list = (ListView) results.findViewById(R.id.standardResultList);
        AppHost.waitFor("a result row \"" + text + "\"", () -> AppHost.findText(list, text) != null);
        return results;
    }

    /** Waits for the app's message dialog with this text and closes it with its "Ok" button. */
    public static void confirmMessage(String text) {
        AppHost.waitFor("the message \"" + text + "\"", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && AppHost.findText(dialog.getWindow().getDecorView(), text) != null;
        });
        AppHost.tapText(AppHost.dialog().getWindow().getDecorView(), "Ok");
    }

    /**
     * Logs in with a lanteto account where the app asks for one: starts the account chooser the app opened
     * ("Anmelden", e.g. from the favourites' sync button or from rating), taps the lanteto button, switches the
     * form to log-in, sends the user name or e-mail and the password and closes the server's answer. The
     * stand-in's active account is testnutzer / test@lanteto.test / geheim123 (userId 9001). The chooser
     * then hands RESULT_OK back to the screen that asked.
     */
    public static void logIn(String nameOrEmail, String password) {
        AccountChooserActivity chooser = AppHost.startNext();
        AppHost.tap(chooser.findViewById(R.id.lantetoButton));
        LantetoRegistrationLoginActivity form = AppHost.startNext();
        AppHost.tap(form.findViewById(R.id.registerLoginLink));
        AppHost.type(form, R.id.userName, nameOrEmail);
        AppHost.type(form, R.id.userPassword, password);
        AppHost.tap(form.findViewById(R.id.registerLoginButton));
        confirmMessage("Sie sind jetzt angemeldet.");
    }
}
