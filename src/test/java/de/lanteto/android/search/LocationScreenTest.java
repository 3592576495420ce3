/*
 * Goes through the quick-search icons with location services off, where the app asks for a place
 * on its "Wo?" screen. First a place is typed and searched there at once. Then the place is only
 * changed with "Weiter", and the next icon tap searches there. Each quickSearch query is checked
 * for its trade name and for the addressId the typed place resolves to.
 */
package de.lanteto.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.location.LocationManager;

import de.lanteto.android.Lanteto;
import de.lanteto.android.R;
import de.lanteto.android.UserSteps;
import de.lanteto.android.location.LocationActivity;
import de.lanteto.android.quicksearch.QuickSearchActivity;

import host.AppHost;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import webservice.WebServiceStandIn;

/** The "Wo?" screen: a place entered there, then a search, or back to the icons. */
@RunWith(RobolectricTestRunner.class)
public class LocationScreenTest {

    @Rule
    public final TestRule services = WebServiceStandIn.running();

    @Test
    public void placeEnteredOnWoThenSearchOrContinue() throws Exception {
        // location services are off, so the icons ask where to search
        Shadows.shadowOf(UserSteps.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Shadows.shadowOf(UserSteps.locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Lanteto main = UserSteps.mainScreen();
        AppHost.tapText(UserSteps.icons(main), "Gesundheit");
        QuickSearchActivity group = AppHost.startNext();

        AppHost.tapText(UserSteps.icons(group), "Apotheke");
        // With both providers off, an icon tap opens the place screen and does not search.
        LocationActivity where = AppHost.startNext();
        assertNotNull(AppHost.findText(where.findViewById(R.id.TitleText), "Wo suchen?"));
        AppHost.type(where, R.id.city, "Köln");
        AppHost.tapText(where, "Suchen");
        UserSteps.resultsShowing("Dom-Apotheke");
        JSONObject quick = WebServiceStandIn.getLastQuery("quickSearch");
        assertEquals("Apotheke", quick.getJSONObject("trade").getString("name"));
        // The typed city is sent as the addressId it resolved to.
        assertEquals("2100", quick.getJSONObject("address").getString("addressId"));

        AppHost.pressBack();
        AppHost.pressBack();
        // Two back presses return to the group screen, which keeps the place used for the search.
        assertTrue(AppHost.top() instanceof QuickSearchActivity);
        assertEquals("Köln", UserSteps.text(group, R.id.where));
        AppHost.tap(group.findViewById(R.id.where));
        LocationActivity whereOnly = AppHost.startNext();
        AppHost.type(whereOnly, R.id.city, "München");
        // "Weiter" only stores the place and closes the screen without searching.
        AppHost.tapText(whereOnly, "Weiter");
        AppHost.waitFor("the place to be found", whereOnly::isFinishing);
        assertTrue(AppHost.top() instanceof QuickSearchActivity);
        assertEquals("München", UserSteps.text(group, R.id.where));
        AppHost.tapText(UserSteps.icons(group), "Apotheke");
        UserSteps.resultsShowing("Marien-Apotheke");
        // The next icon tap uses the new place's addressId.
        assertEquals("3100", WebServiceStandIn.getLastQuery("quickSearch").getJSONObject("address").getString("addressId"));
    }
}
