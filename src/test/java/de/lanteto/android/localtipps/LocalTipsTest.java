/*
 * Walks Lokale Tipps from no location to a list of nearby tips. With the providers off, the screen
 * shows its no-GPS label. After switching them on, setting the position with the search form's
 * locate button and a GPS fix, the list loads. The first tip row's rating, author, date and icon
 * are checked, and the row then opens the entry's detail. firstTip finds that row by its view type
 * because other rows come before it.
 */
package de.lanteto.android.localtipps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import de.lanteto.android.Lanteto;
import de.lanteto.android.R;
import de.lanteto.android.UserSteps;
import de.lanteto.android.activities.detail.DetailActivity;
import de.lanteto.android.result.ResultListTipEntry;

import host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import webservice.WebServiceStandIn;

/** Local tips: the nearby entries with their latest top rating, from the main screen's "Lokale Tipps". */
@RunWith(RobolectricTestRunner.class)
public class LocalTipsTest {

    @Rule
    public final TestRule services = WebServiceStandIn.running();

    private static void location(boolean on) {
        // Both providers are toggled together, so the app sees location either fully on or fully
        // off.
        Shadows.shadowOf(UserSteps.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        Shadows.shadowOf(UserSteps.locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** The position of the first tip row, or -1. */
    private static int firstTip(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == ResultListTipEntry.RESULT_LIST_ENTRY_TYPE_TIP) { // getItem fails on the loading row
                return i;
            }
        }
        // -1 while only loading or offer rows are present, which the wait treats as not yet
        // loaded.
        return -1;
    }

    @Test
    public void nearbyTipsShowWithRatingAndIconAndOpenTheirDetail() {
        location(false);
        Lanteto main = UserSteps.mainScreen();
        View menu = main.findViewById(R.id.mainScreenTabBarPlaceHolder);
        AppHost.tapText(menu, "Lokale Tipps");
        assertTrue(main.findViewById(R.id.labelLocalHintsNoGps).isShown());

        // with location switched on, the user sets "where" to the current position
        location(true);
        AppHost.tapText(menu, "Suchen");
        AppHost.tap(UserSteps.searchForm(main).findViewById(R.id.searchLocateButtonBusiness));
        AppHost.pressBack();
        AppHost.tapText(menu, "Lokale Tipps");
        UserSteps.gpsFix(13.3885, 52.5175); // Berlin, Hauptstr.
        ListView tips = (ListView) main.findViewById(R.id.localHintGpsList);
        AppHost.waitFor("the tips", () -> firstTip(tips) >= 0);
        // Scrolling the first tip into view means the top-rating views found through main below
        // belong to that row.
        tips.setSelection(firstTip(tips)); // below the local offers
        // idle lets the list lay out its rows after setSelection before they are read.
        AppHost.idle();
        assertEquals("Pizzeria Roma", UserSteps.text(main, R.id.dataListEntryTopRatingDisplayName));
        assertEquals("Die beste Pizza in Mitte, der Teig ist perfekt.", UserSteps.text(main, R.id.tvRatingText));
        assertEquals("Pizzafan", UserSteps.text(main, R.id.ratingAuthorAndDate));
        // The rating dates from 2013, so it shows as a month-day-year date rather than a relative
        // label.
        assertEquals("4 20, 2013", UserSteps.text(main, R.id.dataListEntryTopRatingDate)); // not "Heute"
        ImageView icon = (ImageView) main.findViewById(R.id.dataListEntryTopRatingImage);
        // The icon arrives after the row is drawn, so the drawable is polled.
        AppHost.waitFor("the icon", () -> icon.getDrawable() != null);
        // The localtips query's trade names value is compared as sent.
        assertEquals("y3wkbrestaurants", WebServiceStandIn.getLastQuery("localtips").optJSONObject("trade").optString("names"));

        AppHost.tapText(tips, "Die beste Pizza in Mitte, der Teig ist perfekt.");
        DetailActivity detail = AppHost.startNext();
        assertTrue(UserSteps.shows(detail, "Hauptstr. 12"));
    }
}
