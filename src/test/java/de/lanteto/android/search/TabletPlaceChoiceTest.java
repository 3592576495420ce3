/*
 * Runs the several-hits place search in a large landscape configuration. There the search form is
 * on the main screen, and the places are offered in a dialog rather than on a screen of their own.
 * Picking a row fills the main screen's city field, and the trade query uses that place's
 * addressId.
 */
package de.lanteto.android.search;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.ListView;

import de.lanteto.android.Lanteto;
import de.lanteto.android.R;
import de.lanteto.android.UserSteps;

import host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import webservice.WebServiceStandIn;

/** On a tablet: the search form is on the main screen and a place is picked in a dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletPlaceChoiceTest {

    @Rule
    public final TestRule services = WebServiceStandIn.running();

    @Test
    public void aPlaceWithSeveralHitsIsPickedInADialogAndTheSearchGoesOnThere() throws Exception {
        // The app is launched from its start, and the main screen comes up as the next started
        // activity.
        AppHost.launch();
        Lanteto main = AppHost.startNext();
        AppHost.nextStartedIntent(); // Info, once; tablets have no intro pages
        AppHost.tap(main.findViewById(R.id.searchLocateButtonBusiness)); // from "current location" to typing
        UserSteps.search(main, "Apotheken", "Neustadt");

        // On a tablet the place list comes as a dialog, so this waits for a dialog that holds the
        // list.
        AppHost.waitFor("the places", () -> AppHost.dialog() != null && AppHost.dialog().findViewById(R.id.address_search_result_list) != null);
        Dialog choice = AppHost.dialog();
        ListView places = (ListView) choice.findViewById(R.id.address_search_result_list);
        // The rows are filled after the dialog appears.
        AppHost.waitFor("the rows", () -> AppHost.findText(places, "96465 Neustadt bei Coburg") != null);
        AppHost.tapText(places, "67433 Neustadt an der Weinstraße");
        // The chosen place, without its postcode, goes straight into the main screen's city field.
        assertEquals("Neustadt an der Weinstraße", UserSteps.text(main, R.id.cityBusiness));

        UserSteps.resultsShowing("Weinstraßen-Apotheke");
        // The search goes on with the chosen place's addressId.
        assertEquals("4100", WebServiceStandIn.getLastQuery("trade").getJSONObject("address").getString("addressId"));
    }
}
