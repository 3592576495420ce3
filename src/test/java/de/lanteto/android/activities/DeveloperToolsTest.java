/*
 * Checks the developer features with debuggable turned off. The Protokoll and Debug menu items
 * stay hidden until #enablelog# and #debug# are searched in the trade field. The log screen, the
 * database dump and the debug screen's server switch are then used in turn.
 */
package de.lanteto.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import de.lanteto.android.Lanteto;
import de.lanteto.android.R;
import de.lanteto.android.UserSteps;
import de.lanteto.android.activities.metasearch.SearchMeta;
import de.lanteto.android.database.DatabaseDebug;
import de.lanteto.android.utils.ReleaseInfo;

import host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import webservice.WebServiceStandIn;

/** Log viewer and debug screen. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperToolsTest {

    @Rule
    public final TestRule services = WebServiceStandIn.running();

    /**
     * selectMenuItem throws an AssertionError when no item has the title, and catching it turns
     * that into false.
     */
    private static boolean inMenu(Activity activity, String title) {
        try {
            AppHost.selectMenuItem(activity, title);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    private static void typeInTradeField(SearchMeta form, String text) {
        AppHost.type(form, R.id.whatSearchMetaBusiness, text);
        AppHost.tap(form.findViewById(R.id.searchPhoneSearchButtonBusiness));
    }

    @Test
    public void enablelogShowsWhatTheAppLoggedAndDebugOpensTheDebugScreen() {
        Lanteto main = UserSteps.mainScreen();
        ReleaseInfo.getInstance(main).setDebuggable(false); // as in a build signed with the release key
        assertFalse(inMenu(main, "Protokoll"));
        assertFalse(inMenu(main, "Debug"));
        SearchMeta form = UserSteps.searchForm(main);
        // Each code is typed and sent with the search button, just like a trade.
        typeInTradeField(form, "#enablelog#");
        typeInTradeField(form, "#debug#");
        AppHost.pressBack();

        AppHost.selectMenuItem(main, "Protokoll");
        LogActivity log = AppHost.startNext();
        // The log holds lines the app wrote while running, such as the main screen's onResume.
        assertTrue(UserSteps.text(log, R.id.logText).contains("Lanteto - onResume()\n"));
        AppHost.tap(log.findViewById(R.id.logQuitButton));

        AppHost.selectMenuItem(main, "Debug");
        DebugActivity debug = AppHost.startNext();
        assertTrue(((CheckBox) debug.findViewById(R.id.checkConnectSuggestor)).isChecked()); // suggestions are on
        // Anlegen creates the entry that the dump and, at the end, the favourites list show;
        // Anzeigen opens the dump.
        AppHost.tapText(debug, "Anlegen");
        AppHost.tapText(debug, "Anzeigen");
        DatabaseDebug dump = AppHost.startNext();
        ViewGroup tables = (ViewGroup) ((ViewGroup) dump.findViewById(android.R.id.content)).getChildAt(0);
        // The dump fills its views later. The first block is ready when it has two children, the
        // second being the text of the suggestions table.
        AppHost.waitFor("the tables", () -> ((ViewGroup) tables.getChildAt(0)).getChildCount() == 2);
        assertTrue(((TextView) ((ViewGroup) tables.getChildAt(0)).getChildAt(1)).getText().toString()
                .startsWith("content of TABLE_USER_SUGGESTIONS_TRADE"));
        AppHost.pressBack();
        AppHost.tapText(debug, "Release-Server");
        // Release-Server leaves the live button unchecked and switches ReleaseInfo to the staging
        // server.
        assertFalse(((RadioButton) debug.findViewById(R.id.radioLiveServer)).isChecked());
        assertEquals(ReleaseInfo.SERVER_STAGING, ReleaseInfo.getInstance(debug).getServer());
        AppHost.pressBack();

        AppHost.tapText(main.findViewById(R.id.mainScreenTabBarPlaceHolder), "Favoriten");
        // The entry created on the debug screen now appears among the favourites.
        assertNotNull(AppHost.findText(main.findViewById(R.id.favoritesList), "DUMMY: Musterfirma Beispiel"));
    }
}
