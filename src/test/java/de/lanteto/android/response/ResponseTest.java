/*
 * Drives the result screen's report flow from the user's side under Robolectric, with the web
 * service rule active in each test. The helpers wait for the message dialog a tap brings up, read
 * its text and close it. assertSent compares the "response" object of the last saveResponse query
 * field by field. The first test checks each way into the form: the one-time tooltip, the "Melden"
 * button and the last list row. The second test sends a new report, then an update and then a
 * delete, and each step relies on the screens the step before left open.
 */
package de.lanteto.android.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.location.Address;
import android.location.Geocoder;
import android.widget.ListView;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.UserSteps;
import de.lanteto.android.activities.ResponseActivitySend;
import de.lanteto.android.activities._ResponseActivity;
import de.lanteto.android.activities.detail.DetailActivity;
import de.lanteto.android.activities.metasearch.SearchMeta;
import de.lanteto.android.activities.searchresult._SearchResultActivity;
import de.lanteto.android.location.LocationHelper;

import host.AppHost;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import webservice.WebServiceStandIn;

/** The result screen's response button and "entry missing?" row, report a new, changed or deleted entry. */
@RunWith(RobolectricTestRunner.class)
public class ResponseTest {

    /**
     * Text of the row after the last result, which opens the report form for a new entry.
     */
    private static final String MISSING = "Eintrag nicht dabei? Tippen Sie hier, um ihn zu melden.";
    /**
     * Message shown after any report is sent; the owner path and the user path both end with it.
     */
    private static final String THANKS = "Vielen Dank für Ihre Meldung. Wir prüfen die Angaben und ändern den Eintrag.";

    /**
     * The rule wraps each test, so queries and responses from one test do not carry over to the
     * next.
     */
    @Rule
    public final TestRule services = WebServiceStandIn.running();

    /**
     * Reads texts from the app's resources, so the expected titles and error messages follow the
     * app's own strings.
     */
    private static String string(int id) {
        return AppHost.app().getString(id);
    }

    /** Waits for the message dialog over the screen and returns its text, closing it with "Ok". */
    private static String message(Activity screen) {
        // The message can appear only after work the tap started, so this waits until a dialog is
        // showing and already holds its message view.
        AppHost.waitFor("a message", () -> AppHost.dialog() != null && AppHost.dialog().isShowing()
                && AppHost.dialog().findViewById(R.id.message) != null);
        String text = ((TextView) AppHost.dialog().findViewById(R.id.message)).getText().toString();
        // Closing with "Ok" is needed so the next waitFor does not find this same dialog again.
        AppHost.tapText(screen, "Ok");
        return text;
    }

    /** Taps the button of the screen and returns the message it brings up. */
    private static String tapForMessage(Activity screen, int button) {
        AppHost.tap(screen.findViewById(button));
        return message(screen);
    }

    /** The "response" object of the last saveResponse the server got has just these fields. */
    private static void assertSent(String fields) throws Exception {
        JSONObject expected = new JSONObject(fields);
        JSONObject sent = WebServiceStandIn.getLastQuery("saveResponse").getJSONObject("response");
        // JSONObject.keys() gives an Iterator, and the method reference turns it into an Iterable
        // for the loop.
        for (String key : (Iterable<String>) expected::keys) {
            // Both sides go through String.valueOf, so a number and its text compare equal, and a
            // missing field becomes "null" and fails with the key as the message.
            assertEquals(key, String.valueOf(expected.get(key)), String.valueOf(sent.opt(key)));
        }
        // Every expected key has already matched, so equal lengths mean the sent object has no
        // extra fields. For example, the delete report must hold exactly its three fields.
        assertEquals(sent.toString(), expected.length(), sent.length());
    }

    @Test
    public void responseButtonWithItsOneTimeTooltipAndTheMissingEntryRowOpenTheForm() {
        SearchMeta meta = UserSteps.searchForm();
        UserSteps.search(meta, "Pizzeria", "Berlin");
        _SearchResultActivity results = UserSteps.resultsShowing("Pizzeria Roma");
        // On the first result screen the tooltip dialog for the response button is already open.
        Dialog tip = AppHost.dialog();
        assertTrue(tip.isShowing());
        // Tapping the tooltip's own text closes it.
        AppHost.tapText(tip.getWindow().getDecorView(), string(R.string.ResponseButtonToolTippText));
        assertFalse(tip.isShowing());

        AppHost.tapText(results, "Melden");
        _ResponseActivity form = AppHost.startNext();
        // A form opened from a result list is titled as a new entry and takes its trade and city
        // from the search.
        assertTrue(UserSteps.shows(form, string(R.string.responseActivityTitleNewEntry)));
        assertEquals("Pizzeria", UserSteps.text(form, R.id.activity_response_trade));
        assertEquals("Berlin", UserSteps.text(form, R.id.activity_response_city));
        AppHost.pressBack();

        ListView list = (ListView) results.findViewById(R.id.standardResultList);
        // The row for a missing entry is the last one in the list, so the list is scrolled until
        // that position is laid out before its child is tapped.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppHost.waitFor("the end of the list", () -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
        // Once the end of the list is visible, the last child view is that row.
        AppHost.tapText(list.getChildAt(list.getChildCount() - 1), MISSING);
        _ResponseActivity fromRow = AppHost.startNext();
        assertEquals("Pizzeria", UserSteps.text(fromRow, R.id.activity_response_trade));
        AppHost.pressBack();

        // the tooltip shows once: the next result screen has the button without it
        AppHost.pressBack();
        // This is a second search from the same form, and it shows a new result screen.
        UserSteps.search(meta, "Apotheken", "Berlin");
        _SearchResultActivity next = UserSteps.resultsShowing("Apotheke am Markt");
        assertTrue(next.findViewById(R.id.userResponseButton).isShown());
        // The result screen shows the button but no open tooltip dialog.
        assertFalse(AppHost.dialog().isShowing());
    }

    @Test
    public void reportANewEntryThenChangeAndDeleteOneFromItsDetail() throws Exception {
        UserSteps.search(UserSteps.searchForm(), "Pizzeria", "Berlin");
        _SearchResultActivity results = UserSteps.resultsShowing("Pizzeria Roma");
        AppHost.tap(results.findViewById(R.id.userResponseButton));
        _ResponseActivity form = AppHost.startNext();

        // empty and wrong fields get the form's messages
        AppHost.type(form, R.id.activity_response_city, "");
        // The zip code has three digits, the area code has no leading 0 and the email has no
        // domain ending. With the empty city and the still empty company, this gives five errors.
        AppHost.type(form, R.id.activity_response_zipcode, "101");
        AppHost.type(form, R.id.activity_response_areacode, "30");
        AppHost.type(form, R.id.activity_response_email, "info@pizzeria-luna");
        // The message lists one error per line, in the order of the form: company, zip code, city,
        // area code, email.
        assertEquals(String.join("\n", string(R.string.responseErrorCompany), string(R.string.responseErrorZipCode),
                string(R.string.responseErrorCity), string(R.string.responseErrorAreacode), string(R.string.responseErrorEmail)),
                tapForMessage(form, R.id.activity_response_send));

        // the GPS button fills in the address at the current position
        Address here = new Address(Locale.GERMANY);
        here.setPostalCode("10115");
        here.setLocality("Berlin");
        here.setThoroughfare("Torstraße");
        here.setSubThoroughfare("5");
        // the device's geocoder, which the app asks for the address at its GPS fix
        Geocoder geocoder = ReflectionHelpers.getField(LocationHelper.getInstance(form), "mGeocoder");
        // The shadow geocoder answers any location lookup with this one address.
        Shadows.shadowOf(geocoder).setFromLocation(List.of(here));
        // The fix is passed as longitude, then latitude, the same order as the geo x and y the
        // queries send.
        UserSteps.gpsFix(13.4015, 52.5290);
        AppHost.tap(form.findViewById(R.id.activity_response_locate));
        // The address arrives after the tap, so this waits for the street. The house number comes
        // back in its own field.
        AppHost.waitFor("the address", () -> UserSteps.text(form, R.id.activity_response_street).equals("Torstraße"));
        assertEquals("10115", UserSteps.text(form, R.id.activity_response_zipcode));
        assertEquals("5", UserSteps.text(form, R.id.activity_response_house));

        AppHost.type(form, R.id.activity_response_company, "Pizzeria Luna");
        // The area code is corrected to "030", which clears the area code error from before.
        AppHost.type(form, R.id.activity_response_areacode, "030");
        AppHost.type(form, R.id.activity_response_phone, "4445566");
        AppHost.type(form, R.id.activity_response_email, "info@pizzeria-luna.de");
        AppHost.type(form, R.id.activity_response_website, "www.pizzeria-luna.de");
        AppHost.tap(form.findViewById(R.id.activity_response_send));
        // With a valid form, the send button opens a second screen that asks for the sender's
        // details.
        ResponseActivitySend user = AppHost.startNext();
        AppHost.type(user, R.id.activity_response_send_user_mail, "max@example");
        // This screen checks the email with the same rule and message as the form.
        assertEquals(string(R.string.responseErrorEmail), tapForMessage(user, R.id.activity_response_send_user_send));
        AppHost.type(user, R.id.activity_response_send_user_mail, "max@example.de");
        assertEquals(THANKS, tapForMessage(user, R.id.activity_response_send_user_send));
        // After the thanks, both the form and the sender screen close, and the result screen is on
        // top again.
        AppHost.waitFor("both forms to close", () -> AppHost.top() == results);
        assertSent("{action:NEW, company:'Pizzeria Luna', tradeName:'Pizzeria (Pizzeria)', zipCode:'10115', city:Berlin,"
                + "street:'Torstraße 5', phoneNumber:'(030) 4445566', email:'info@pizzeria-luna.de', url:'http://www.pizzeria-luna.de',"
                + "insertUserType:USER, insertUserEmail:'max@example.de'}");
        // The report was sent as a POST to the service's mobile endpoint.
        assertTrue(WebServiceStandIn.getReceivedRequests().contains("POST https://api.search-service.example/mobile/de/"));

        // the owner changes an entry from its detail, further down the list
        ListView list = (ListView) results.findViewById(R.id.standardResultList);
        list.setSelection(list.getAdapter().getCount() - 1);
        AppHost.waitFor("the last rows", () -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
        // Tapping the entry's name opens its detail screen, and "Ändern" there opens the form for
        // that entry.
        AppHost.tapText(list, "Steinofen-Pizzeria Vesuvio");
        DetailActivity detail = AppHost.startNext();
        AppHost.tapText(detail, "Ändern");
        _ResponseActivity edit = AppHost.startNext();
        // The edit form is titled for an existing entry and is filled with the entry's company,
        // street and area code.
        assertTrue(UserSteps.shows(edit, string(R.string.responseActivityTitleEditEntry)));
        assertEquals("Steinofen-Pizzeria Vesuvio", UserSteps.text(edit, R.id.activity_response_company));
        assertEquals("Alexanderplatz", UserSteps.text(edit, R.id.activity_response_street));
        assertEquals("030", UserSteps.text(edit, R.id.activity_response_areacode));
        AppHost.type(edit, R.id.activity_response_phone, "23125077");
        // The owner switch makes the next screen ask for owner details, and that screen has its
        // own send button.
        AppHost.tap(edit.findViewById(R.id.activity_response_owner_switch));
        AppHost.tap(edit.findViewById(R.id.activity_response_send));
        ResponseActivitySend owner = AppHost.startNext();
        // Sending it empty gives two errors, one per line: the name, then the owner check.
        assertEquals(string(R.string.responseErrorName) + "\n" + string(R.string.responseErrorOwnerCheck),
                tapForMessage(owner, R.id.activity_response_send_owner_send));
        AppHost.type(owner, R.id.activity_response_send_owner_surname, "Max");
        AppHost.type(owner, R.id.activity_response_send_owner_lastname, "Muster");
        AppHost.type(owner, R.id.activity_response_send_owner_areacode, "030");
        AppHost.type(owner, R.id.activity_response_send_owner_number, "1234567");
        // Ticking the checkbox clears the owner-check error.
        AppHost.tap(owner.findViewById(R.id.activity_response_send_owner_checkbox));
        assertEquals(THANKS, tapForMessage(owner, R.id.activity_response_send_owner_send));
        // An update carries the entry's id and trade id. The owner's name and phone number are
        // joined into contact fields, and no email fields are sent on this path.
        assertSent("{action:UPDATE, entryId:'100000000007', company:'Steinofen-Pizzeria Vesuvio', tradeName:'Pizzeria Pizzeria',"
                + "tradeId:1001, zipCode:'10178', city:Berlin, street:'Alexanderplatz 2', phoneNumber:'(030) 23125077',"
                + "insertUserType:OWNER, contactPerson:'Max Muster', contactPhone:'(030) 1234567', requestContact:1}");

        // a user reports it closed: only the entry goes out
        AppHost.tapText(detail, "Ändern");
        _ResponseActivity delete = AppHost.startNext();
        // The delete switch turns the entry's fields off, so only the entry itself is reported.
        AppHost.tap(delete.findViewById(R.id.activity_response_delete_switch));
        assertFalse(delete.findViewById(R.id.activity_response_company).isEnabled());
        AppHost.tap(delete.findViewById(R.id.activity_response_send));
        ResponseActivitySend deleteSend = AppHost.startNext();
        // The delete goes through the sender screen without anything typed there.
        assertEquals(THANKS, tapForMessage(deleteSend, R.id.activity_response_send_user_send));
        assertSent("{action:DELETE, entryId:'100000000007', insertUserType:USER}");
        // This test sent three reports, new, update and delete, and each one got a response.
        assertEquals(3, WebServiceStandIn.getResponses().size());
    }
}
