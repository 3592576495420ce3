/*
 * Checks the main screen's quick-search icons. The "Staus" label must lie inside its view. A group
 * icon opens a screen with that group's icons, and an icon there searches at the GPS fix. "Staus"
 * starts a traffic search at the fix, and "Favoriten" starts the favorites screen. The test checks
 * the queries sent for each search, and for favorites it looks at the started intent.
 */
package de.lanteto.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import de.lanteto.android.Lanteto;
import de.lanteto.android.R;
import de.lanteto.android.UserSteps;
import de.lanteto.android.activities.searchresult._SearchResultActivity;
import de.lanteto.android.addressbook.FavoritesActivity;
import de.lanteto.android.quicksearch.QuickSearchActivity;

import host.AppHost;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import webservice.WebServiceStandIn;

/** The quick-search icons of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class QuickSearchIconsTest {

    @Rule
    public final TestRule services = WebServiceStandIn.running();

    @Test
    public void groupOpensItsIconsAnIconSearchesStausShowsTrafficFavoritenOpensFavorites() throws Exception {
        Lanteto main = UserSteps.mainScreen();
        TextView staus = (TextView) AppHost.findText(UserSteps.icons(main), "Staus");
        // This is the left edge of the first text line, less any horizontal scroll. A value from 0
        // up to the view's width means the label starts inside the view.
        float left = staus.getLayout().getLineLeft(0) - staus.getScrollX();
        assertTrue("\"Staus\" is drawn at x=" + left, left >= 0 && left < staus.getWidth());

        AppHost.tapText(UserSteps.icons(main), "Essen & Trinken");
        QuickSearchActivity group = AppHost.startNext();
        assertNotNull(AppHost.findText(group.findViewById(R.id.TitleText), "Essen & Trinken"));
        assertNotNull(AppHost.findText(UserSteps.icons(group), "Bäckerei"));
        // The group screen shows only its own icons, so "Staus" from the main screen is not there.
        assertNull(AppHost.findText(UserSteps.icons(group), "Staus"));
        // The fix is given before the tap so the quick search can send it as its geo position.
        UserSteps.gpsFix(13.3885, 52.5175); // Berlin, Hauptstr.
        AppHost.tapText(UserSteps.icons(group), "Pizzeria");
        _SearchResultActivity results = UserSteps.resultsShowing("Pizzeria Roma");
        // Only the result for this position is listed, so "Pizzeria Napoli" does not appear.
        assertNull(AppHost.findText(results.findViewById(R.id.standardResultList), "Pizzeria Napoli"));
        JSONObject quick = WebServiceStandIn.getLastQuery("quickSearch");
        assertEquals("Pizzeria", quick.getJSONObject("trade").getString("name"));
        assertEquals(13.3885, quick.getJSONObject("address").getJSONObject("geo").getDouble("x"), 1e-9);

        AppHost.pressBack();
        AppHost.pressBack();
        assertTrue(AppHost.top() instanceof Lanteto);
        // A fresh fix is given before the traffic search.
        UserSteps.gpsFix(13.3885, 52.5175);
        AppHost.tapText(UserSteps.icons(main), "Staus");
        UserSteps.resultsShowing("A 100 Dreieck Funkturm - Kreuz Schöneberg");
        assertEquals(52.5175, WebServiceStandIn.getLastQuery("traffic").getJSONObject("address").getJSONObject("geo")
                .getDouble("y"), 1e-9);

        AppHost.pressBack();
        AppHost.tapText(UserSteps.icons(main), "Favoriten");
        // For favorites the test only checks the class of the intent started by the tap.
        assertEquals(FavoritesActivity.class.getName(), AppHost.nextStartedIntent().getComponent().getClassName());
    }
}
