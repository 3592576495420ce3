/*
 * Runs a business search at the GPS position from the search form. A progress dialog waits for a
 * fix, and then the result list shows distances. The test also checks that the trade query carries
 * the fix as geo coordinates, and that no place lookup is made.
 */
package de.lanteto.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.view.View;

import de.lanteto.android.R;
import de.lanteto.android.UserSteps;
import de.lanteto.android.activities.metasearch.SearchMeta;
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

/** A search at the current position. */
@RunWith(RobolectricTestRunner.class)
public class CurrentPositionSearchTest {

    @Rule
    public final TestRule services = WebServiceStandIn.running();

    @Test
    public void searchAtTheGpsFixShowsTheNearestBusinessesWithTheirDistance() throws Exception {
        SearchMeta form = UserSteps.searchForm();
        // The locate button puts "Aktueller Standort" into the city field in place of a typed
        // place.
        AppHost.tap(form.findViewById(R.id.searchLocateButtonBusiness));
        assertEquals("Aktueller Standort", UserSteps.text(form, R.id.cityBusiness));
        AppHost.type(form, R.id.whatSearchMetaBusiness, "Apotheken");
        AppHost.tap(form.findViewById(R.id.searchPhoneSearchButtonBusiness));
        // With no fix yet, the search first shows a progress dialog that waits for the position.
        ProgressDialog waiting = (ProgressDialog) AppHost.dialog();
        assertTrue(waiting.isShowing());
        assertEquals("Ihr Standort wird ermittelt …", Shadows.shadowOf(waiting).getMessage().toString());
        // The fix arrives only after the search was started, and the search then goes on with it.
        UserSteps.gpsFix(13.3885, 52.5175); // Berlin, Hauptstr.

        _SearchResultActivity results = UserSteps.resultsShowing("Apotheke am Markt");
        assertFalse(waiting.isShowing());
        View list = results.findViewById(R.id.standardResultList);
        // Short distances are shown in metres and longer ones in kilometres with one decimal, as
        // in "65 m" and "1.4 km".
        assertNotNull(AppHost.findText(list, "65 m"));
        assertNotNull(AppHost.findText(list, "1.4 km"));
        JSONObject geo = WebServiceStandIn.getLastQuery("trade").getJSONObject("address").getJSONObject("geo");
        // The geo x carries the first value passed to gpsFix and y the second.
        assertEquals(13.3885, geo.getDouble("x"), 1e-9);
        assertEquals(52.5175, geo.getDouble("y"), 1e-9);
        // A search at the position needs no place lookup, so no address query was made.
        assertEquals(null, WebServiceStandIn.getLastQuery("address"));
    }
}
