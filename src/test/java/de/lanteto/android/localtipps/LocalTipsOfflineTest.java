/*
 * Checks that Lokale Tipps shows its connection label, and not the no-entry label, when the
 * service stops after a position is set. GPS is enabled and the locate button is tapped first, so
 * the tips screen has a position and tries a request that then cannot connect.
 */
package de.lanteto.android.localtipps;

import static org.junit.Assert.assertFalse;

import android.location.LocationManager;
import android.view.View;

import de.lanteto.android.Lanteto;
import de.lanteto.android.R;
import de.lanteto.android.UserSteps;

import host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import webservice.WebServiceStandIn;

/** In a JVM of its own, since the app's location helper keeps the first test's location manager. */
@RunWith(RobolectricTestRunner.class)
public class LocalTipsOfflineTest {

    @Rule
    public final TestRule services = WebServiceStandIn.running();

    @Test
    public void aFailedConnectionShowsTheConnectionLabel() {
        Shadows.shadowOf(UserSteps.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Lanteto main = UserSteps.mainScreen();
        AppHost.tap(UserSteps.searchForm(main).findViewById(R.id.searchLocateButtonBusiness));
        AppHost.pressBack();
        // The service is stopped only after the locate step, so that step runs while connections
        // still work.
        WebServiceStandIn.stop();
        AppHost.tapText(main.findViewById(R.id.mainScreenTabBarPlaceHolder), "Lokale Tipps");
        UserSteps.gpsFix(13.3885, 52.5175);
        View label = main.findViewById(R.id.labelLocalHintsConnectionException);
        // The label appears only after the failed request has been handled, so it is polled.
        AppHost.waitFor("the connection label", () -> label.isShown());
        assertFalse(main.findViewById(R.id.labelLocalHintsGpsNoEntry).isShown());
    }
}
