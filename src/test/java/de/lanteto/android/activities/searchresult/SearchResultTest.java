/*
 * Drives the search result screen through the UI under Robolectric: the tracking sent on leaving
 * it, paging as the list is scrolled to its end, switching to a list sorted by rating, markers and
 * their info window on the map, and the error row with its retry. Helpers read entry names through
 * the list's adapter and count the trade queries WebServiceStandIn received, so tests can check
 * both what is shown and how many searches were sent. For the map, the test draws the map into a
 * bitmap, locates markers by projection and by colour, and taps those pixels with raw touch
 * events.
 */
package de.lanteto.android.activities.searchresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import de.lanteto.android.R;
import de.lanteto.android.UserSteps;
import de.lanteto.android.activities.detail.DetailActivity;
import de.lanteto.android.activities.metasearch.SearchMeta;
import de.lanteto.android.result.ResultListDataEntry;
import de.lanteto.android.result.SearchResultDataItem;

import host.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import webservice.WebServiceStandIn;

/** Result list with paging, sort by rating, results on the map, error row with retry. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {

    /**
     * The text of the list's last row once every entry is loaded.
     */
    private static final String MISSING = "Eintrag nicht dabei? Tippen Sie hier, um ihn zu melden.";

    @Rule
    public final TestRule services = WebServiceStandIn.running();

    /** The names of the entry rows the list shows (its last row is "loading" or "entry missing?"). */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // Stops one short of the count to skip the trailing row, and the instanceof check skips
        // any row that is not an entry.
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            Object row = adapter.getItem(i);
            if (row instanceof ResultListDataEntry) {
                names.add(((ResultListDataEntry) row).getHeaderText());
            }
        }
        return names;
    }

    private static int tradeQueries() {
        int n = 0;
        for (JSONObject q : WebServiceStandIn.getReceivedQueries()) {
            // Each search and each further page sends one trade query, so this count tells how
            // many loads happened.
            n += "trade".equals(q.optString("command")) ? 1 : 0;
        }
        return n;
    }

    /** The pixel of the map where the marker of the point (lon, lat) sits (markers stand on their point). */
    private static Point marker(MapView map, double lon, double lat) {
        // GeoPoint takes latitude first, so lat and lon swap places here; Math.round makes 6.9440
        // into 6944000 and 50.9390 into 50939000 microdegrees.
        Point at = map.getProjection().toPixels(new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6)), null);
        // The marker is drawn above its point, so 16 pixels up lands on it rather than on its
        // foot.
        at.y -= 16;
        return at;
    }

    /** What the view shows. */
    private static Bitmap draw(View view) {
        // ARGB_8888 keeps every pixel's colour exact; the one test that draws runs in native
        // graphics mode so the canvas really paints.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A finger tap at the point of the view (a touch, which a view that is not clickable ignores). */
    private static void tapAt(View view, Point at) {
        // Down and up share the same down time and lie 50 ms apart at one point, which the view
        // takes as a tap; idle then runs what the tap posted.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        AppHost.idle();
    }

    /** A point a few pixels inside the first area of the colour in the picture. */
    private static Point find(Bitmap bitmap, int rgb) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // The alpha byte is masked off, so only the colour is compared.
                if ((bitmap.getPixel(x, y) & 0xFFFFFF) == rgb) {
                    // The scan runs row by row from the top left, so the first hit is an edge; 4
                    // pixels down and right moves inside the area.
                    return new Point(x + 4, y + 4);
                }
            }
        }
        throw new AssertionError("no pixel of colour " + Integer.toHexString(rgb));
    }

    private static boolean tracked(String action) {
        // Only the latest webtrends query counts, so an earlier one with the action does not
        // satisfy the check; none at all gives false.
        JSONObject webtrends = WebServiceStandIn.getLastQuery("webtrends");
        return webtrends != null && action.equals(webtrends.optJSONObject("webtrends").optString("action"));
    }

    @Test
    public void leavingTheResultsTellsWhetherAnEntryWasOpened() {
        SearchMeta form = UserSteps.searchForm();
        UserSteps.search(form, "Pizzeria", "Berlin");
        UserSteps.resultsShowing("Pizzeria Roma");
        // Leaving the results without opening an entry is tracked as result_nosuccess.
        AppHost.pressBack();
        AppHost.waitFor("webtrends result_nosuccess", () -> tracked("result_nosuccess"));

        UserSteps.search(form, "Pizzeria", "Berlin");
        AppHost.tapText(UserSteps.resultsShowing("Pizzeria Roma"), "Pizzeria Roma");
        // This time an entry is opened; back from the detail and then from the results gives
        // result_success.
        AppHost.startNext();
        AppHost.pressBack();
        AppHost.pressBack();
        AppHost.waitFor("webtrends result_success", () -> tracked("result_success"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheTotal() throws Exception {
        UserSteps.search(UserSteps.searchForm(), "Restaurants", "Berlin");
        _SearchResultActivity result = AppHost.startNext();
        ListView list = (ListView) result.findViewById(R.id.standardResultList);
        // The first page holds ten entries.
        AppHost.waitFor("the first page", () -> names(list).size() == 10);
        assertEquals("Pizzeria Roma", names(list).get(0));
        assertEquals("Restaurant Mitte", names(list).get(9));
        // The first query asks from the start, so it has no pagination.
        assertNull(WebServiceStandIn.getLastQuery("trade").optJSONObject("pagination"));

        // Selecting the last row, the loading row, is what triggers the next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppHost.waitFor("the second page", () -> names(list).size() == 12);
        // The second page adds two entries, for twelve in all.
        assertEquals(List.of("Restaurant Tiergarten", "Steinofen-Pizzeria Vesuvio"), names(list).subList(10, 12));
        // the page goes on after the last entry shown, Restaurant Mitte (its id in the stand-in's reply)
        JSONObject last = WebServiceStandIn.getLastQuery("trade").getJSONObject("pagination").getJSONObject("lastObject");
        assertEquals("e100000000010", last.optString("_id"));

        // all 12 are loaded: the end of the list offers to report a missing entry instead of loading more
        list.setSelection(list.getAdapter().getCount() - 1);
        // Waits until the last row is really laid out before checking its text.
        AppHost.waitFor("the end of the list", () -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
        assertTrue(AppHost.findText(list.getChildAt(list.getChildCount() - 1), MISSING).isShown());
        // Two trade queries: the end of the list sent no third one.
        assertEquals(2, tradeQueries());
    }

    @Test
    public void sortButtonSwitchesToTheListSortedByRatingAndBack() {
        UserSteps.search(UserSteps.searchForm(), "Restaurants", "Berlin");
        _SearchResultActivity result = AppHost.startNext();
        ListView standard = (ListView) result.findViewById(R.id.standardResultList);
        ListView byRating = (ListView) result.findViewById(R.id.wkbResultList);
        TextView sortOrder = (TextView) result.findViewById(R.id.searchResultSortOrderTextView);
        AppHost.waitFor("the first page", () -> names(standard).size() == 10);
        assertEquals("Sortiert nach Name", sortOrder.getText().toString());

        AppHost.tapText(result, "Sortieren");
        // Sortieren swaps which of the two lists is visible.
        assertEquals(View.VISIBLE, byRating.getVisibility());
        assertEquals(View.GONE, standard.getVisibility());
        // The rating list is loaded by its own trade query, with sort set to entry.rating.
        AppHost.waitFor("the list by rating", () -> names(byRating).size() == 10);
        assertEquals(List.of("Restaurant Zur Linde", "Pizzeria Roma", "Trattoria Da Luigi"), names(byRating).subList(0, 3));
        assertEquals("entry.rating", WebServiceStandIn.getLastQuery("trade").optString("sort"));
        assertEquals("Sortiert nach Bewertung", sortOrder.getText().toString());

        // Switching back shows the standard list as it was: the count stays at two, so nothing is
        // reloaded.
        AppHost.tapText(result, "Sortieren");
        assertEquals(View.VISIBLE, standard.getVisibility());
        assertEquals(View.GONE, byRating.getVisibility());
        assertEquals("Sortiert nach Name", sortOrder.getText().toString());
        assertEquals("Pizzeria Roma", names(standard).get(0));
        assertEquals(2, tradeQueries());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mapTabShowsMarkersAndTheInfoWindowOpensTheDetail() {
        UserSteps.search(UserSteps.searchForm(), "Apotheken", "Köln");
        _SearchResultActivity result = AppHost.startNext();
        ListView list = (ListView) result.findViewById(R.id.standardResultList);
        AppHost.waitFor("the two pharmacies", () -> names(list).size() == 2);
        // The tab bar is only checked as visible here, with two hits that have positions.
        assertEquals(View.VISIBLE, result.findViewById(R.id.tabBar).getVisibility());

        AppHost.tapText(result, "Karte");
        MapView map = (MapView) result.findViewById(R.id.map);
        // Waits until the map is shown and has a width, since projection and drawing need its
        // layout.
        AppHost.waitFor("the map", () -> map.isShown() && map.getWidth() > 0);
        // Rhein-Apotheke lies south-west of Dom-Apotheke (the stand-in's data)
        Point rhein = marker(map, 6.9440, 50.9390);
        Point dom = marker(map, 6.9575, 50.9410);
        // zoomed so that the box of the points takes at most 80 % of the map less a margin of 20 %
        assertTrue(rhein + " " + dom, rhein.x > map.getWidth() / 10 && dom.x < map.getWidth() * 9 / 10);
        Bitmap shown = draw(map);
        // Both markers are drawn in the colour of an unselected marker.
        assertEquals(0x1E88E5, shown.getPixel(rhein.x, rhein.y) & 0xFFFFFF);
        assertEquals(0x1E88E5, shown.getPixel(dom.x, dom.y) & 0xFFFFFF);

        // Tapping a marker redraws it in another colour; the map is drawn again to see it.
        tapAt(map, rhein);
        Bitmap selected = draw(map);
        assertEquals(0xE53935, selected.getPixel(rhein.x, rhein.y) & 0xFFFFFF);
        // The tap then goes inside the first area of a third colour, which opens the detail.
        tapAt(map, find(selected, 0xFFB300));
        Intent detail = AppHost.nextStartedIntent();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail gets the tapped entry as a SearchResultDataItem extra.
        assertEquals("100000000022", ((SearchResultDataItem) detail.getParcelableExtra("SearchResultDataItem")).entryId);
    }

    @Test
    public void failedConnectionShowsTheErrorRowAndATapRetries() throws Exception {
        UserSteps.search(UserSteps.searchForm(), "Restaurants", "Berlin");
        // The intent is taken before the screen starts, so the server can be stopped first and the
        // first load fails.
        Intent resultScreen = AppHost.nextStartedIntent();
        WebServiceStandIn.stop();
        _SearchResultActivity result = AppHost.start(resultScreen);
        View errorRow = result.findViewById(R.id.resultListErrorItem);
        AppHost.waitFor("the error row", () -> errorRow.isShown());
        assertEquals(result.getString(R.string.serverConnectionExceptionContent),
                ((TextView) errorRow.findViewById(R.id.errorMessage)).getText().toString());
        // While the error row shows, the result list is hidden.
        assertFalse(result.findViewById(R.id.standardResultList).isShown());

        WebServiceStandIn.start();
        // With the server back, a tap in the middle of the row sends the same search again.
        tapAt(errorRow, new Point(errorRow.getWidth() / 2, errorRow.getHeight() / 2));
        ListView list = (ListView) result.findViewById(R.id.standardResultList);
        AppHost.waitFor("the results", () -> names(list).size() == 10);
        assertFalse(errorRow.isShown());
        assertEquals("Restaurants", WebServiceStandIn.getLastQuery("trade").getJSONObject("trade").optString("names"));
    }

    @Test
    public void errorReplyShowsItsTextAndOnlyARetryCodeMakesTheRowRetry() throws Exception {
        SearchMeta form = UserSteps.searchForm();
        UserSteps.search(form, "Zahnärzte", "Berlin");
        _SearchResultActivity noHits = AppHost.startNext();
        View errorRow = noHits.findViewById(R.id.resultListErrorItem);
        AppHost.waitFor("the error row", () -> errorRow.isShown());
        // This search gets an error reply, and its text is shown in the row as it came.
        assertEquals("Leider wurden keine Treffer gefunden.", ((TextView) errorRow.findViewById(R.id.errorMessage)).getText().toString());
        tapAt(errorRow, new Point(errorRow.getWidth() / 2, errorRow.getHeight() / 2));
        assertTrue(errorRow.isShown());
        // That reply carries no retry code, so the tap sent nothing: still one trade query.
        assertEquals(1, tradeQueries());

        AppHost.pressBack();
        // The next trade reply becomes an error with code -100 and this text; a tap on this row
        // does retry.
        WebServiceStandIn.failNext("trade", -100, "Der Dienst ist gerade ausgelastet.");
        UserSteps.search(form, "Restaurants", "Berlin");
        _SearchResultActivity busy = AppHost.startNext();
        View busyRow = busy.findViewById(R.id.resultListErrorItem);
        AppHost.waitFor("the error row", () -> busyRow.isShown());
        assertEquals("Der Dienst ist gerade ausgelastet.", ((TextView) busyRow.findViewById(R.id.errorMessage)).getText().toString());
        tapAt(busyRow, new Point(busyRow.getWidth() / 2, busyRow.getHeight() / 2));
        ListView list = (ListView) busy.findViewById(R.id.standardResultList);
        AppHost.waitFor("the results", () -> names(list).size() == 10);
        // Three queries: the first search, the failed one and its retry.
        assertEquals(3, tradeQueries());
    }
}
