/*
 * Drives an entry's detail screen through the UI under Robolectric, with WebServiceStandIn
 * answering and recording every request of a test. Most tests reach the screen the way a user
 * does: a search for pizzerias in Berlin, then a tap on a result row. They then check what the
 * screen shows, which intents its buttons start, what ends up in device contacts, favourites and
 * last viewed, and which tracking commands reached the server. The last test opens the screen
 * directly by an intent carrying an entry id, once for a known id and once for an unknown one.
 */
package de.lanteto.android.activities.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Point;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import de.lanteto.android.Lanteto;
import de.lanteto.android.R;
import de.lanteto.android.UserSteps;
import de.lanteto.android.activities.metasearch.SearchMeta;
import de.lanteto.android.views.MyViewFlipper;

import host.AppHost;
import host.DeviceContacts;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import webservice.WebServiceStandIn;

/** An entry's detail screen, opened the ways a user opens it. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * The queries that tracked, getLastQuery and getReceivedRequests inspect are the ones
     * WebServiceStandIn received while this rule was running the current test.
     */
    @Rule
    public final TestRule services = WebServiceStandIn.running();

    /** Waits for the row showing the text in the result list the app opens and taps it. */
    private static <T extends Activity> T tapResultRow(String text) {
        // resultsShowing waits until the result list shows the text and returns the view that is
        // tapped. startNext then starts the activity the tap asked for, and its type comes from
        // what the caller assigns it to.
        AppHost.tapText(UserSteps.resultsShowing(text), text);
        return AppHost.startNext();
    }

    /**
     * Main screen, search form, result list, detail: the detail opened here is three back presses
     * away from the main screen, which the first test relies on.
     */
    private static DetailActivity pizzeriaRoma() {
        UserSteps.search(UserSteps.searchForm(), "Pizzeria", "Berlin");
        return tapResultRow("Pizzeria Roma");
    }

    /** Waits until the server got the tracking command trackRoA with this action. */
    private static void tracked(String action) {
        // The check is repeated until it holds, because the tracking query can reach the server
        // after the UI step has already returned.
        AppHost.waitFor("trackRoA " + action, () -> {
            for (JSONObject q : WebServiceStandIn.getReceivedQueries()) {
                JSONObject roa = q.optJSONObject("roa");
                // optString and optJSONObject give an empty string or null for missing keys
                // instead of throwing, so queries of any other shape are simply skipped.
                if ("trackRoA".equals(q.optString("command")) && roa != null && action.equals(roa.optString("action"))) {
                    return true;
                }
            }
            return false;
        });
    }

    private static String toastText() {
        // Reads the shown text of the latest toast from its message view, so callers can compare
        // it with a string resource.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void detailShowsTheEntryAndAddsItToLastViewed() {
        DetailActivity detail = pizzeriaRoma();
        // One text for each part of the entry: name, address, phone, mobile and fax with their
        // labels, mail, website, opening hours, a note, payment, links, a count with its leading
        // space, and the listing badge.
        for (String text : new String[] { "Pizzeria Roma", "Hauptstr. 12", "10115 Berlin", "+49 30 23125001",
                "+49 152 28817001 (Mobil)", "+49 30 23125091 (Fax)", "info@pizzeria-roma.example",
                "http://pizzeria-roma.example", "Mo-Fr 11:00-23:00", "Küche bis 22:30 Uhr", "Visa", "Payback",
                "Speisekarte", " (3)", "Exklusiv-Eintrag" }) {
            // The text doubles as the failure message, so a failing run names the text that is
            // missing.
            assertTrue(text, UserSteps.shows(detail, text));
        }
        ImageView photo = (ImageView) detail.findViewById(R.id.ivDetailViewLogo);
        // The logo arrives asynchronously, so the test waits for a drawable before checking which
        // image host served the request.
        AppHost.waitFor("the photo", () -> photo.getDrawable() != null);
        assertTrue(WebServiceStandIn.getReceivedRequests().toString().contains("http://images.search-service.example/cdn/_F1001_"));
        tracked("trefferDetail");

        // Back from the detail, the result list and the search form leaves the main screen on top.
        AppHost.pressBack();
        AppHost.pressBack();
        AppHost.pressBack();
        Lanteto main = AppHost.top();
        AppHost.tapText(main.findViewById(R.id.mainScreenTabBarPlaceHolder), "Favoriten");
        AppHost.tap(main.findViewById(R.id.tabHistory));
        // Opening the detail alone is enough to put the entry into the last-viewed list.
        assertNotNull(AppHost.findText(main.findViewById(R.id.lastViewedList), "Pizzeria Roma"));
    }

    @Test
    public void mapTabShowsTheEntryInTheMiddle() {
        DetailActivity detail = pizzeriaRoma();
        AppHost.tap(detail.findViewById(R.id.tabMap));
        // Child 1 of the flipper is the map page, so the tap on the map tab must have flipped to
        // it.
        assertEquals(1, ((MyViewFlipper) detail.findViewById(R.id.flipper)).getDisplayedChild());
        MapView map = (MapView) detail.findViewById(R.id.map);
        // Lets the map lay out and centre before its projection is used.
        AppHost.idle();
        // GeoPoint takes latitude first, in microdegrees: 52.517 becomes about 52517000 and
        // 13.3889 about 13388900.
        Point poi = map.getProjection().toPixels(new GeoPoint((int) (52.517f * 1E6), (int) (13.3889f * 1E6)), null);
        // A tolerance of one pixel absorbs rounding between degrees, microdegrees and pixels.
        assertEquals(map.getWidth() / 2, poi.x, 1);
        assertEquals(map.getHeight() / 2, poi.y, 1);
        assertEquals(1, map.getOverlays().size());
        tracked("showinmap");
    }

    @Test
    public void dialMailWebsiteAndRouteStartTheirIntents() {
        DetailActivity detail = pizzeriaRoma();
        // The dial intent carries the number as shown, spaces included, after a tel: scheme.
        AppHost.tapText(detail, "+49 30 23125001");
        Intent dial = AppHost.nextStartedIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+49 30 23125001", dial.getDataString());
        tracked("call");

        AppHost.tapText(detail, "info@pizzeria-roma.example");
        Intent chooser = AppHost.nextStartedIntent();
        // The mail intent reaches the test wrapped in a chooser, so the real intent is read from
        // EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("info@pizzeria-roma.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        tracked("email");

        AppHost.tapText(detail, "http://pizzeria-roma.example");
        assertEquals("http://pizzeria-roma.example", AppHost.nextStartedIntent().getDataString());
        tracked("url");

        AppHost.tapText(detail, "Route");
        // The route's destination is the same coordinate pair the map test centres on, as plain
        // degrees.
        assertEquals("http://maps.google.com/maps?daddr=52.517,13.3889", AppHost.nextStartedIntent().getDataString());
        tracked("routing");
    }

    @Test
    public void anHttpsWebsiteOpensAsItIs() {
        UserSteps.search(UserSteps.searchForm(), "Pizzeria", "Berlin");
        DetailActivity detail = tapResultRow("Trattoria Da Luigi");
        AppHost.tapText(detail, "https://daluigi.example");
        // A website that already starts with https is started with exactly that address.
        assertEquals("https://daluigi.example", AppHost.nextStartedIntent().getDataString());
    }

    @Test
    public void saveToFavoritesAndContactsThenDeleteFromTheFavoritesList() {
        // Each authenticator is added before its account; the two accounts are of different types.
        Shadows.shadowOf(AccountManager.get(AppHost.app())).addAuthenticator("com.google");
        Shadows.shadowOf(AccountManager.get(AppHost.app())).addAccount(new Account("max@example.de", "com.google"));
        Shadows.shadowOf(AccountManager.get(AppHost.app())).addAuthenticator("com.android.exchange");
        Shadows.shadowOf(AccountManager.get(AppHost.app())).addAccount(new Account("max@firma.example", "com.android.exchange"));
        // The first account gets two contact groups, the second account one.
        DeviceContacts.install("max@example.de", "com.google", "Familie", "Arbeit")
                .addGroups("max@firma.example", "com.android.exchange", "Kollegen");
        // This entry comes from the Person tab of the search form, filled with surname, first name
        // and city.
        Lanteto main = UserSteps.mainScreen();
        SearchMeta meta = UserSteps.searchForm(main);
        AppHost.tapText(meta, "Person");
        AppHost.type(meta, R.id.surNamePerson, "Mustermann");
        AppHost.type(meta, R.id.firstNamePerson, "Max");
        AppHost.type(meta, R.id.cityPerson, "Berlin");
        AppHost.tap(meta.findViewById(R.id.searchPhoneSearchButtonPerson));
        DetailActivity detail = tapResultRow("Mustermann, Max");

        // With accounts present, the first tap on Speichern opens the dialog with the account
        // spinner; the second tap saves with the account chosen there.
        AppHost.tapText(detail, "Speichern");
        Dialog chooser = AppHost.dialog();
        ((Spinner) chooser.findViewById(R.id.spAccount)).setSelection(1); // the Exchange account: "Kollegen" shows
        AppHost.tapText(detail, "Speichern");
        // This toast confirms the extra copy in the device contacts; compare the test without
        // accounts, which gets the plain saved toast.
        assertEquals(AppHost.app().getString(R.string.AddressBookEntrySavedAdditionallyToContacts), toastText());
        // Once saved, the same button offers Entfernen instead of Speichern.
        assertTrue(UserSteps.shows(detail, "Entfernen"));
        tracked("save");
        // The saved contact is read back from ContactsContract.Data, filtered by mimetype: first
        // the structured name row with given and family name.
        try (Cursor c = AppHost.app().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] { StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME }, ContactsContract.Data.MIMETYPE + "=?",
                new String[] { StructuredName.CONTENT_ITEM_TYPE }, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Max", c.getString(0));
            assertEquals("Mustermann", c.getString(1));
        }
        // Then the group membership row, whose group row id must be the group shown for the second
        // account.
        try (Cursor c = AppHost.app().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] { GroupMembership.GROUP_ROW_ID }, ContactsContract.Data.MIMETYPE + "=?",
                new String[] { GroupMembership.CONTENT_ITEM_TYPE }, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(3, c.getInt(0)); // Kollegen
        }

        // Back from the detail, the result list and the search form to the main screen, whose
        // favourites tab now lists the saved person.
        AppHost.pressBack();
        AppHost.pressBack();
        AppHost.pressBack();
        AppHost.tapText(main.findViewById(R.id.mainScreenTabBarPlaceHolder), "Favoriten");
        AppHost.tapText(main.findViewById(R.id.favoritesList), "Mustermann, Max");
        DetailActivity favorite = AppHost.startNext();
        assertTrue(UserSteps.shows(favorite, "Gartenstr. 5"));
        // Removing from an opened favourite shows its own toast and turns the button back into
        // Speichern.
        AppHost.tapText(favorite, "Entfernen");
        assertEquals(AppHost.app().getString(R.string.FavoritesEntryRemovedToastMessage), toastText());
        assertTrue(UserSteps.shows(favorite, "Speichern"));
        AppHost.pressBack();
        // After returning, the favourites list no longer has the row.
        assertNull(AppHost.findText(main.findViewById(R.id.favoritesList), "Mustermann, Max"));
    }

    @Test
    public void saveOnADeviceWithoutAccountsStillConfirmsTheFavorite() {
        DetailActivity detail = pizzeriaRoma();
        // No accounts are registered in this test, so saving goes straight through without the
        // account dialog.
        AppHost.tapText(detail, "Speichern");
        assertEquals(AppHost.app().getString(R.string.AddressBookEntrySavedNormal), toastText());
        assertTrue(UserSteps.shows(detail, "Entfernen"));
    }

    @Test
    public void shareBySmsAndMailAndRecommendOnFacebook() throws Exception {
        // The package manager gets an activity accepting ACTION_VIEW with this mime type, the kind
        // of intent the SMS option starts.
        IntentFilter sms = new IntentFilter(Intent.ACTION_VIEW);
        sms.addDataType("vnd.android-dir/mms-sms");
        Shadows.shadowOf(AppHost.app().getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.mms", "Compose"));
        Shadows.shadowOf(AppHost.app().getPackageManager()).addIntentFilterForActivity(new ComponentName("com.android.mms", "Compose"), sms);
        DetailActivity detail = pizzeriaRoma();

        AppHost.tapText(detail, "Teilen");
        View title = AppHost.findText(AppHost.dialog().getWindow().getDecorView(), "Weiterempfehlen");
        assertTrue(title != null && title.isShown());
        AppHost.tapText(detail, "Per SMS");
        Intent smsIntent = AppHost.nextStartedIntent();
        assertEquals("vnd.android-dir/mms-sms", smsIntent.getType());
        // The body starts with the recommendation line, the name, the phone in dashed form and the
        // start of the entry's link; only this prefix is fixed, so only it is compared.
        assertTrue(smsIntent.getStringExtra("sms_body").startsWith(
                "Ich empfehle: \nPizzeria Roma \n+49-30-23125001\nhttp://www.search-service.example/eintrag/"));
        tracked("share");

        AppHost.tapText(detail, "Teilen");
        AppHost.tapText(detail, "Per E-Mail");
        Intent mail = AppHost.nextStartedIntent();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The subject keeps a trailing space after the name.
        assertEquals("Pizzeria Roma ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // String.valueOf turns a missing extra into the text "null", so the check fails as an
        // assertion rather than with an exception.
        assertTrue(String.valueOf(mail.getCharSequenceExtra(Intent.EXTRA_TEXT)).contains("Hauptstr. 12"));

        AppHost.tapText(detail, "Teilen");
        AppHost.tapText(detail, "Auf Facebook");
        // This third option ends in a dialog whose title is the facebookErrorDialogTitle resource.
        Dialog message = AppHost.dialog();
        assertTrue(message.isShowing());
        assertNotNull(AppHost.findText(message.getWindow().getDecorView(),
                AppHost.app().getString(R.string.facebookErrorDialogTitle)));
    }

    @Test
    public void trafficJamRowOpensItsDetail() {
        // the quick-search icons search where the user last searched
        Lanteto main = UserSteps.mainScreen();
        // The search only sets the place the quick-search icons use; two back presses then leave
        // the result list and the search form.
        UserSteps.search(UserSteps.searchForm(main), "Pizzeria", "Berlin");
        UserSteps.resultsShowing("Pizzeria Roma");
        AppHost.pressBack();
        AppHost.pressBack();
        AppHost.tapText(main, "Staus");
        DetailActivity detail = tapResultRow("A 100");
        // Road, length, trend, section and cause of the jam are all shown.
        for (String text : new String[] { "A 100", "3 km", "Steigend", "A 100 Dreieck Funkturm - Kreuz Schöneberg",
                "Stau auf 3 km wegen Bauarbeiten" }) {
            assertTrue(text, UserSteps.shows(detail, text));
        }
    }

    @Test
    public void entryOpenedByIdIsLoadedAndAnUnknownIdIsReported() throws Exception {
        UserSteps.mainScreen();
        // Built as an outside launch would be: the class is named by string, with only coreId and
        // displayName as extras.
        Intent suggestion = new Intent().setClassName(AppHost.app(), "de.lanteto.android.activities.detail.DetailActivity")
                .putExtra("coreId", "100000000003").putExtra("displayName", "Trattoria Da Luigi");
        DetailActivity detail = AppHost.start(suggestion);
        AppHost.waitFor("the entry", () -> UserSteps.shows(detail, "Oranienburger Str. 20"));
        // The id the screen asks the server for is exactly the coreId extra.
        assertEquals("100000000003", WebServiceStandIn.getLastQuery("entryDetails").getJSONObject("entry").getString("entryId"));
        assertTrue(UserSteps.shows(detail, "Trattoria Da Luigi"));
        tracked("trefferDetail");

        // Same intent, only with an id the server does not know.
        DetailActivity unknown = AppHost.start(new Intent(suggestion).putExtra("coreId", "199999999999"));
        // The error dialog appears only after the reply, so the test waits for both the dialog and
        // its message.
        AppHost.waitFor("the message", () -> AppHost.dialog() != null && AppHost.findText(AppHost.dialog().getWindow().getDecorView(),
                AppHost.app().getString(R.string.DetailNotExistAnyMoreDialogMessage)) != null);
        AppHost.tapText(unknown, "Ok");
        // Confirming the message closes the screen.
        assertTrue(unknown.isFinishing());
    }
}
