/*
 * Drives the app from its launcher activity under Robolectric. launch() opens StartActivity,
 * requires its logo to be drawn and returns the Lanteto screen that StartActivity starts next.
 * Each test then checks the flipper section, the quick-search grid, the startup request, the
 * bottom tabs or the intro pages. The WebServiceStandIn rule keeps the queries the app sends, and
 * getLastQuery reads them back.
 */
package de.lanteto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import de.lanteto.android.activities.Info;
import de.lanteto.android.activities.Splash;
import de.lanteto.android.activities.StartActivity;
import de.lanteto.android.startup.StartUpData;

import host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import webservice.WebServiceStandIn;

/** Start, the bottom tabs, the intro pages. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final TestRule services = WebServiceStandIn.running();

    /**
     * The logo check runs before moving on, so a start screen without its image fails here and not
     * in a later step.
     */
    private static Lanteto launch() {
        StartActivity start = AppHost.launch();
        assertNotNull(((ImageView) start.findViewById(R.id.logo)).getDrawable());
        return AppHost.startNext();
    }

    @Test
    public void startShowsLogoThenSearchSectionWithQuickSearchIconsAndUsesStartup() {
        Lanteto main = launch();
        assertEquals(0, ((ViewFlipper) main.findViewById(R.id.flipper)).getDisplayedChild());
        GridView icons = (GridView) main.findViewById(R.id.quicksearchPageFragmentExtendedGridView);
        assertTrue(icons.getAdapter().getCount() > 0);
        assertNotNull(AppHost.findText(icons, "Staus"));
        // The startup reply arrives later than the screen. A positive server time shows that
        // StartUpData was filled before the CDN host is read from it.
        AppHost.waitFor("the startup reply", () -> StartUpData.getServerTime() > 0);
        assertNotNull(WebServiceStandIn.getLastQuery("startup"));
        assertEquals("http://images.search-service.example/cdn/", StartUpData.getCDNData().getCDNHostname());
    }

    @Test
    public void bottomTabsSwitchSectionsAndBackReturnsToSearch() {
        Lanteto main = launch();
        ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.flipper);
        View tabBar = main.findViewById(R.id.mainScreenTabBarPlaceHolder);
        String[] tabs = { "Favoriten", "Events", "Lokale Tipps", "Suchen" };
        // Each entry is the flipper child expected after tapping the tab at the same index.
        // "Suchen" comes last and returns to child 0.
        int[] sections = { 1, 2, 3, 0 };
        for (int i = 0; i < tabs.length; i++) {
            AppHost.tapText(tabBar, tabs[i]);
            assertEquals(tabs[i], sections[i], flipper.getDisplayedChild());
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.contentDivider).getVisibility());
        AppHost.tapText(tabBar, "Events");
        // Back from a section other than search shows section 0 again and does not finish the
        // activity.
        AppHost.pressBack();
        assertEquals(0, flipper.getDisplayedChild());
        assertFalse(main.isFinishing());
    }

    @Test
    public void introPagesOnFirstStartOfAVersionAndFromTheMenu() {
        launch();
        // On the first start of a version, the main screen opens Splash next, and Splash in turn
        // opens Info.
        Splash splash = AppHost.startNext();
        assertEquals(Info.class.getName(), AppHost.nextStartedIntent().getComponent().getClassName());
        ImageView page = (ImageView) splash.findViewById(R.id.ivSplashImage);
        AppHost.tapText(splash, "Weiter");
        assertEquals(R.drawable.lanteto_splash_2, Shadows.shadowOf(page.getDrawable()).getCreatedFromResId());
        AppHost.pressBack();
        // Back on the second page shows the first page again instead of leaving the splash.
        assertEquals(R.drawable.lanteto_splash_1, Shadows.shadowOf(page.getDrawable()).getCreatedFromResId());
        AppHost.tapText(splash, "Schließen");
        // Closing reports splashAccepted as true in the result intent and returns to Lanteto.
        assertTrue(Shadows.shadowOf(splash).getResultIntent().getBooleanExtra("splashAccepted", false));
        assertTrue(AppHost.top() instanceof Lanteto);

        // the same version starts without them
        Lanteto again = launch();
        // Nothing is started after idling, so the intro pages appear only once per version.
        AppHost.idle();
        assertEquals(null, Shadows.shadowOf(AppHost.app()).getNextStartedActivity());

        // The options menu item reopens Splash on demand.
        AppHost.selectMenuItem(again, "Neuigkeiten");
        assertEquals(Splash.class.getName(), AppHost.nextStartedIntent().getComponent().getClassName());
    }
}
