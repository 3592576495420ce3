/*
 * Runs each kind of search from the search form and checks both the results shown and the queries
 * sent. A business search first resolves the place, and its addressId then goes into the trade
 * query. Person and phone-number searches use their own tabs. A place with several hits opens a
 * choice list, and the search goes on only after a place is picked. Empty fields or an unknown
 * place produce a message and send no search. dialogMessage reads and closes the dialog on top, so
 * each check sees a fresh one.
 */
package de.lanteto.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.UserSteps;
import de.lanteto.android.activities.metasearch.SearchMeta;
import de.lanteto.android.activities.searchresult.AddressSearchResultActivity;
import de.lanteto.android.activities.searchresult._SearchResultActivity;

import host.AppHost;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import webservice.WebServiceStandIn;

/** Business search, person search, phone-number search, a typed place with several hits. */
@RunWith(RobolectricTestRunner.class)
public class SearchFormTest {

    @Rule
    public final TestRule services = WebServiceStandIn.running();

    private static View list(_SearchResultActivity results) {
        return results.findViewById(R.id.standardResultList);
    }

    /** The message of the dialog on top; the dialog is closed. */
    private static String dialogMessage() {
        Dialog dialog = AppHost.dialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
        // Dismissing here lets the next check find the next dialog rather than this one.
        dialog.dismiss();
        return message;
    }

    @Test
    public void businessSearchByTradeAndCityShowsTheBusinessesThere() throws Exception {
        SearchMeta form = UserSteps.searchForm();
        // The city is resolved first, and its addressId then goes into the trade query.
        UserSteps.search(form, "Pizzeria", "Köln");

        _SearchResultActivity results = UserSteps.resultsShowing("Pizzeria Napoli");
        assertNotNull(AppHost.findText(list(results), "Pizza Dom"));
        assertNull(AppHost.findText(list(results), "Pizzeria Roma"));
        // The typed place is sent as "zipCity" in the address query.
        assertEquals("Köln", WebServiceStandIn.getLastQuery("address").getJSONObject("address").getString("zipCity"));
        JSONObject trade = WebServiceStandIn.getLastQuery("trade");
        // The trade is sent under "names".
        assertEquals("Pizzeria", trade.getJSONObject("trade").getString("names"));
        assertEquals("2100", trade.getJSONObject("address").getString("addressId"));
    }

    @Test
    public void personSearchByFirstAndLastNameAndCity() throws Exception {
        SearchMeta form = UserSteps.searchForm();
        // Tapping the "Person" tab switches the form to its person fields.
        AppHost.tapText(form, "Person");
        AppHost.type(form, R.id.firstNamePerson, "Max");
        AppHost.type(form, R.id.surNamePerson, "Mustermann");
        AppHost.type(form, R.id.cityPerson, "Berlin");
        AppHost.tap(form.findViewById(R.id.searchPhoneSearchButtonPerson));

        _SearchResultActivity results = UserSteps.resultsShowing("Mustermann, Max");
        assertNotNull(AppHost.findText(list(results), "Gartenstr. 5"));
        assertNull(AppHost.findText(list(results), "Mustermann, Erika"));
        JSONObject person = WebServiceStandIn.getLastQuery("person");
        assertEquals("Max", person.getJSONObject("name").getString("first"));
        assertEquals("Mustermann", person.getJSONObject("name").getString("last"));
        // "Berlin" resolves to the addressId 1100.
        assertEquals("1100", person.getJSONObject("address").getString("addressId"));
    }

    @Test
    public void phoneNumberSearchOnInversShowsWhoseNumberItIs() throws Exception {
        SearchMeta form = UserSteps.searchForm();
        AppHost.tapText(form, "Invers");
        AppHost.type(form, R.id.whatSearchMetaInvers, "030 23125001");
        AppHost.tap(form.findViewById(R.id.searchPhoneSearchButtonInvers));

        _SearchResultActivity results = UserSteps.resultsShowing("Pizzeria Roma");
        assertNotNull(AppHost.findText(list(results), "Hauptstr. 12"));
        JSONObject reverse = WebServiceStandIn.getLastQuery("reverse");
        assertEquals("030 23125001", reverse.getJSONObject("reverse").getString("phoneNumber"));
        // The phone number is sent as typed, with its space, and the query has no address.
        assertFalse(reverse.has("address"));
    }

    @Test
    public void aPlaceWithSeveralHitsIsPickedFromAListAndTheSearchGoesOnThere() throws Exception {
        SearchMeta form = UserSteps.searchForm();
        UserSteps.search(form, "Apotheken", "Neustadt");

        // "Neustadt" has several hits, so a choice screen opens and the search does not go on yet.
        AddressSearchResultActivity choice = AppHost.startNext();
        ListView places = (ListView) choice.findViewById(R.id.address_search_result_list);
        // The rows are filled after the screen opens, so this waits for one of them.
        AppHost.waitFor("the places", () -> AppHost.findText(places, "96465 Neustadt bei Coburg") != null);
        assertNotNull(AppHost.findText(places, "23730 Neustadt in Holstein"));
        AppHost.tapText(places, "67433 Neustadt an der Weinstraße");
        assertTrue(AppHost.top() instanceof SearchMeta);
        AppHost.idle(); // the choice comes as a broadcast
        // The form's city field gets the chosen place without its postcode.
        assertEquals("Neustadt an der Weinstraße", UserSteps.text(form, R.id.cityBusiness));

        _SearchResultActivity results = UserSteps.resultsShowing("Weinstraßen-Apotheke");
        assertNull(AppHost.findText(list(results), "Stadt-Apotheke Neustadt"));
        // The search then continues with the chosen place's addressId.
        assertEquals("4100", WebServiceStandIn.getLastQuery("trade").getJSONObject("address").getString("addressId"));
    }

    @Test
    public void emptyFieldsAskForInputAndNothingIsSearched() {
        SearchMeta form = UserSteps.searchForm();
        AppHost.tap(form.findViewById(R.id.searchPhoneSearchButtonBusiness));
        // Each tab has its own message for an empty search field.
        assertEquals("Bitte geben Sie eine Branche oder einen Namen ein.", dialogMessage());
        AppHost.tapText(form, "Person");
        AppHost.tap(form.findViewById(R.id.searchPhoneSearchButtonPerson));
        assertEquals("Bitte geben Sie einen Vor- oder Nachnamen ein.", dialogMessage());
        AppHost.tapText(form, "Invers");
        AppHost.tap(form.findViewById(R.id.searchPhoneSearchButtonInvers));
        assertEquals("Bitte geben Sie eine Telefonnummer ein.", dialogMessage());
        // None of the three searches sent a query or started a screen.
        for (String command : new String[] { "trade", "person", "reverse", "address" }) {
            assertNull(command, WebServiceStandIn.getLastQuery(command));
        }
        assertNull(Shadows.shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void unknownPlaceShowsTheServicesTextAndALeftPlaceListSearchesNothing() {
        SearchMeta form = UserSteps.searchForm();
        UserSteps.search(form, "Pizzeria", "Atlantis");
        // An unknown place is answered with a message dialog that holds the service's text.
        AppHost.waitFor("the address reply", () -> AppHost.dialog().findViewById(R.id.message) != null);
        assertEquals("Der Ort wurde leider nicht gefunden.", dialogMessage());

        AppHost.type(form, R.id.cityBusiness, "Neustadt");
        AppHost.tap(form.findViewById(R.id.searchPhoneSearchButtonBusiness));
        // The choice list opens and is left with back, so no place is chosen.
        AppHost.startNext();
        AppHost.pressBack();
        assertTrue(AppHost.top() instanceof SearchMeta);
        AppHost.idle(); // the list's "nothing chosen" broadcast
        // The city field keeps the typed text.
        assertEquals("Neustadt", UserSteps.text(form, R.id.cityBusiness));
        assertNull(Shadows.shadowOf(AppHost.app()).getNextStartedActivity());
        // After the list is left, no result screen starts and no trade query is sent.
        assertNull(WebServiceStandIn.getLastQuery("trade"));
    }
}
