/*
 * Checks the launcher shortcut that the main screen offers for a quick-search icon. The test uses
 * the "Apotheke" icon three times, each time with a GPS fix and a result row, and then taps
 * "Anlegen". The last broadcast must ask the launcher to install a shortcut with the trade's name
 * and an icon. The shortcut's own intent is then started with a new fix, and the query must carry
 * that fix's longitude.
 */
package de.lanteto.android.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import de.lanteto.android.Lanteto;
import de.lanteto.android.UserSteps;

import host.AppHost;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import webservice.WebServiceStandIn;

/** The launcher shortcut for a quick search. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    @Rule
    public final TestRule services = WebServiceStandIn.running();

    @Test
    public void thirdUseOfAnIconOffersAShortcutWhichRunsTheQuickSearchAtTheCurrentPosition() throws Exception {
        Lanteto main = UserSteps.mainScreen();
        // Each pass waits for a result row and goes back, so the next tap lands on the main screen
        // again.
        for (int use = 0; use < 3; use++) {
            AppHost.tapText(UserSteps.icons(main), "Apotheke");
            UserSteps.gpsFix(13.3885, 52.5175); // Berlin, Hauptstr.
            UserSteps.resultsShowing("Apotheke am Markt");
            AppHost.pressBack();
        }
        AppHost.tapText(main, "Anlegen");
        List<Intent> sent = shadowOf(AppHost.app()).getBroadcastIntents();
        // Only the newest broadcast is checked, so earlier broadcasts of the app do not matter.
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("Apotheke", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertNotNull(install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));

        // Clearing the received requests leaves getLastQuery below with only the shortcut's
        // search.
        WebServiceStandIn.clearReceived();
        AppHost.start((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
        UserSteps.gpsFix(13.4090, 52.5200); // Berlin, Spandauer Str.
        UserSteps.resultsShowing("Spree-Apotheke");
        // 13.4090 is the second fix's longitude and not the 13.3885 of the first, so the search
        // uses the position current when the shortcut runs.
        assertEquals(13.4090, WebServiceStandIn.getLastQuery("quickSearch").getJSONObject("address")
                .getJSONObject("geo").getDouble("x"), 1e-9);
    }
}
