package de.lanteto.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.ListView;

import de.lanteto.android.Lanteto;
import de.lanteto.android.R;

import host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import webservice.WebServiceStandIn;

/** J10 on a tablet: the search form is on the main screen and a place is picked in a dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletPlaceChoiceTest {

    @Before
    public void startServices() throws Exception {
        WebServiceStandIn.start();
    }

    @After
    public void stopServices() {
        WebServiceStandIn.stop();
    }

    @Test
    public void aPlaceWithSeveralHitsIsPickedInADialogAndTheSearchGoesOnThere() throws Exception {
        AppHost.launch();
        Lanteto main = AppHost.startNext();
        AppHost.nextStartedIntent(); // Info, once; tablets have no intro pages
        AppHost.tap(main.findViewById(R.id.searchLocateButtonBusiness)); // from "current location" to typing
        AppHost.type(main, R.id.whatSearchMetaBusiness, "Apotheken");
        AppHost.type(main, R.id.cityBusiness, "Neustadt");
        AppHost.tap(main.findViewById(R.id.searchPhoneSearchButtonBusiness));

        AppHost.waitFor("the places", () -> AppHost.dialog() != null && AppHost.dialog().findViewById(R.id.address_search_result_list) != null);
        Dialog choice = AppHost.dialog();
        ListView places = (ListView) choice.findViewById(R.id.address_search_result_list);
        AppHost.waitFor("the rows", () -> AppHost.findText(places, "96465 Neustadt bei Coburg") != null);
        AppHost.tapText(places, "67433 Neustadt an der Weinstraße");
        assertEquals("Neustadt an der Weinstraße", SearchJobs.text(main, R.id.cityBusiness));

        SearchJobs.resultsShowing("Weinstraßen-Apotheke");
        assertEquals("4100", WebServiceStandIn.getLastQuery("trade").getJSONObject("address").getString("addressId"));
    }
}
