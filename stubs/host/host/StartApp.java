/* The app's start command (see README): opens the app from the manifest's launcher intent under Robolectric,
 * with the web-service stand-in running, the way a user starts it, and writes what it shows to
 * target/screenshots/. Not part of the app. */
package host;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import de.lanteto.android.Lanteto;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import webservice.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Rule
    public final TestRule services = WebServiceStandIn.running();

    @Test
    public void startFromLauncher() {
        Activity start = AppHost.launch();
        AppHost.screenshot(start, "1_start");
        Activity main = AppHost.startNext();
        assertTrue(main instanceof Lanteto);
        AppHost.screenshot(main, "2_main");
        Activity intro = AppHost.startNext();
        AppHost.screenshot(intro, "3_intro");
    }
}
