/*
 * Drives the app's Events screen under Robolectric against WebServiceStandIn. With both location
 * providers off, a text search fixes the place. The test then opens tiles from the main screen and
 * checks the list, the filter and the detail screens. The two helpers turn dates and list rows
 * into strings that compare directly. Order matters: the search must run before the Events tab so
 * the place is set, and each pressBack returns to the screen the next tap needs.
 */
package de.lanteto.android.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.location.LocationManager;
import android.widget.ListView;

import de.lanteto.android.Lanteto;
import de.lanteto.android.R;
import de.lanteto.android.UserSteps;
import de.lanteto.android.activities.detail.DetailActivity;
import de.lanteto.android.activities.resultlist.events.ResultListEventFilterNoResultItem;
import de.lanteto.android.activities.searchresult._SearchResultActivity;

import host.AppHost;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import webservice.WebServiceStandIn;

/** A tile opens its events or, without any, the directory; the filter; an event's and a movie's detail. */
@RunWith(RobolectricTestRunner.class)
public class EventSearchTest {

    @Rule
    public final TestRule services = WebServiceStandIn.running();

    @Test
    public void tileOpensItsEventsOrTheDirectoryAndAnEventItsDetail() throws Exception {
        // Both providers are disabled so the app cannot take a fix and falls back to the place
        // typed into the search.
        Shadows.shadowOf(UserSteps.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Shadows.shadowOf(UserSteps.locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Lanteto main = UserSteps.mainScreen();
        UserSteps.search(UserSteps.searchForm(main), "Pizzeria", "Köln"); // location off: Köln is the place from now on
        UserSteps.resultsShowing("Pizzeria Napoli");
        // Two back presses leave the result list and the search form, back to the main screen
        // whose tab bar is tapped next.
        AppHost.pressBack();
        AppHost.pressBack();
        AppHost.tapText(main.findViewById(R.id.mainScreenTabBarPlaceHolder), "Events");
        assertEquals("Köln", UserSteps.text(main, R.id.eventScreenLocationTextView));
        // Polls the received requests until one names tile_kino, so the tiles have loaded before
        // the first one is tapped.
        AppHost.waitFor("the tiles for Köln", () -> WebServiceStandIn.getReceivedRequests().toString().contains("tile_kino"));

        // no theatre in Köln: the directory's entries near the place, under a notice
        AppHost.tap(UserSteps.eventTile(main, "Bühne"));
        _SearchResultActivity directory = UserSteps.resultsShowing("Kölner Bühnen");
        assertNotNull(AppHost.findText(directory.findViewById(R.id.standardResultList), directory.getString(R.string.EventFallbackResultListMessage)));
        // The quickSearch query is read back to show that the fallback searched the tile's trade
        // within a maximum distance of 25.
        JSONObject quick = WebServiceStandIn.getLastQuery("quickSearch");
        assertEquals("Bühne", quick.getJSONObject("trade").getString("name"));
        assertEquals(25, quick.getJSONObject("searchOptions").getInt("maxDistance"));
        AppHost.pressBack();

        AppHost.tap(UserSteps.eventTile(main, "Kino"));
        _SearchResultActivity films = UserSteps.resultsShowing("Kino am Dom in Köln");
        ListView list = (ListView) films.findViewById(R.id.standardResultList);
        // Each cinema row is followed by the titles of the films shown there, in adapter order, as
        // rows() maps location labels and event titles.
        assertEquals(List.of("Kino am Dom in Köln", "Der Hauptstadtfilm", "Rex am Ring in Köln", "Bergfilm", "Nachtzug nach Köln"), rows(list));
        AppHost.type(films, R.id.eventFilterEditText, "nacht"); // by film title
        // Filtering does not finish at once, so waitFor polls rows(list). The default tab matches
        // film titles, and each matching film keeps the cinema it belongs to.
        AppHost.waitFor("the films titled so", () -> rows(list).equals(List.of("Rex am Ring in Köln", "Nachtzug nach Köln")));
        AppHost.tap(films.findViewById(R.id.tabLocation)); // by cinema
        // After switching to the location tab, the same text is matched against cinema names. None
        // matches, so the adapter holds only the no-result item.
        AppHost.waitFor("no cinema named so", () -> rows(list).equals(List.of(films.getString(R.string.eventFilterNoResultItemText))));
        AppHost.type(films, R.id.eventFilterEditText, "rex");
        AppHost.waitFor("the cinema named so", () -> rows(list).equals(List.of("Rex am Ring in Köln", "Bergfilm", "Nachtzug nach Köln")));

        // Built from day(0) and day(1), each followed by a blank line and that day's times; the
        // same string is then looked for in the list row and in the detail's day view.
        String twoDays = day(0) + "\n\n18:00, 21:00\n\n" + day(1) + "\n\n20:30"; // each date on a line of its own
        assertNotNull(AppHost.findText(list, twoDays));
        AppHost.tapText(list, "Bergfilm");
        DetailActivity film = AppHost.startNext();
        assertEquals("Bergfilm", UserSteps.text(film, R.id.eventTitle));
        assertEquals(twoDays, UserSteps.text(film, R.id.day));
        assertTrue(UserSteps.shows(film, "Rex am Ring") && UserSteps.shows(film, "0221 4710507"));
        AppHost.pressBack();
        // Two back presses leave the film detail and the film list, back to the main screen for
        // the music tile.
        AppHost.pressBack();
        AppHost.tap(UserSteps.eventTile(main, "Musik"));
        AppHost.tapText(UserSteps.resultsShowing("Sinfoniekonzert").findViewById(R.id.standardResultList), "Sinfoniekonzert");
        DetailActivity concert = AppHost.startNext();
        // The concert's day text puts a single newline between the date four days ahead and its
        // time range, unlike the film schedule.
        assertTrue(UserSteps.text(concert, R.id.day).startsWith(day(4) + "\n20:00 - 22:00\n"));
        assertTrue(UserSteps.shows(concert, "Philharmonie am Rhein") && UserSteps.shows(concert, "0221 4710504"));
        assertTrue(UserSteps.shows(concert, "http://philharmonie-rhein.example"));
    }

    /** The date in so many days, as the app writes it: "Mittwoch, 16. Dezember". */
    private static String day(int days) {
        // Adds days × 86,400,000 ms to the current time and formats the result in the default time
        // zone. For example, day(4) adds 345,600,000 ms, which is four days.
        return new SimpleDateFormat("EEEE, d. MMMM", Locale.GERMAN).format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /** What the list's rows show: places, events, or that the filter matches none. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        // Walks the adapter rather than the child views, so rows scrolled off screen still count.
        // Items of any other type are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof ResultListEventLocationEntry) {
                rows.add(((ResultListEventLocationEntry) row).getLabel());
            } else if (row instanceof ResultListEventEntry) {
                rows.add(((ResultListEventEntry) row).getTitle());
            } else if (row instanceof ResultListEventFilterNoResultItem) {
                // The no-result item becomes its localized string, which is the value the
                // location-filter check compares against.
                rows.add(list.getContext().getString(R.string.eventFilterNoResultItemText));
            }
        }
        return rows;
    }
}
