package de.lanteto.android.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.UserSteps;
import de.lanteto.android.activities.detail.DetailActivity;
import de.lanteto.android.activities.metasearch.SearchMeta;

import host.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import webservice.WebServiceStandIn;

/** Suggestions while typing. */
@RunWith(RobolectricTestRunner.class)
public class SuggestTest {

    @Rule
    public final TestRule services = WebServiceStandIn.running();

    /**
     * The search form, opened from the main screen's "what" field. Its window is then made visible and focused, as a
     * device has the top activity's window (Robolectric leaves both off, and a drop-down only opens in a visible,
     * focused window).
     */
    private static SearchMeta searchForm() {
        SearchMeta form = UserSteps.searchForm();
        Object window = form.getWindow().getDecorView().getViewRootImpl();
        ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mWindowVisibility", View.VISIBLE);
        ReflectionHelpers.callInstanceMethod(window, "windowFocusChanged", ClassParameter.from(boolean.class, true));
        AppHost.idle();
        return form;
    }

    /** The drop-down list the field shows, or null while it is closed. */
    private static ListView dropDown(AutoCompleteTextView field) {
        if (!field.isPopupShowing()) {
            return null;
        }
        return ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).getListView();
    }

    /** The rows the drop-down shows, each as its visible lines joined by " / " ("…" for the "searching" row). */
    private static List<String> rows(AutoCompleteTextView field) {
        List<String> rows = new ArrayList<String>();
        ListView list = dropDown(field);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View line1 = list.getChildAt(i).findViewById(R.id.textLine1);
            View line2 = list.getChildAt(i).findViewById(R.id.textLine2);
            if (line1 == null) {
                rows.add("…");
            } else {
                rows.add(((TextView) line1).getText() + (line2.getVisibility() == View.VISIBLE ? " / " + ((TextView) line2).getText() : ""));
            }
        }
        return rows;
    }

    @Test
    public void typingSuggestsFromTheLocalListsTheUsersSearchesAndTheSuggestServiceWhoseHitOpensTheEntry() throws Exception {
        SearchMeta form = searchForm();
        AutoCompleteTextView trade = (AutoCompleteTextView) form.findViewById(R.id.whatSearchMetaBusiness);
        AutoCompleteTextView city = (AutoCompleteTextView) form.findViewById(R.id.cityBusiness);
        AppHost.type(form, R.id.cityBusiness, "k");
        AppHost.waitFor("the city list", () -> rows(city).size() == 3);
        assertEquals(List.of("Köln", "Karlsruhe", "Kiel"), rows(city));
        AppHost.type(form, R.id.whatSearchMetaBusiness, "re");
        AppHost.waitFor("the trade list", () -> rows(trade).size() == 3);
        assertEquals(List.of("Restaurant", "Rechtsanwalt", "Reinigung"), rows(trade));

        // a search for a typed place adds its trade to the user's own suggestions, ahead of the list's
        UserSteps.search(form, "Restaurants", "Berlin");
        UserSteps.resultsShowing("Pizzeria Roma"); // the reply was taken in, and with it the suggestions
        AppHost.pressBack();
        AppHost.type(form, R.id.whatSearchMetaBusiness, "re");
        AppHost.waitFor("the trade list", () -> rows(trade).size() == 3 && rows(trade).get(0).equals("Restaurants"));
        assertEquals(List.of("Restaurants", "Restaurant", "Rechtsanwalt"), rows(trade));

        // at the current position the suggest service adds its hits
        UserSteps.gpsFix(13.4050, 52.5200);
        AppHost.tap(form.findViewById(R.id.searchLocateButtonBusiness));
        assertEquals("Aktueller Standort", city.getText().toString());
        AppHost.type(form, R.id.whatSearchMetaBusiness, "pi");
        AppHost.waitFor("the live hits", () -> rows(trade).size() == 5 && !rows(trade).contains("…"));
        assertEquals(List.of("Pizzeria", "Pizza-Service", "Steinofen-Pizzeria Vesuvio / Pizzeria",
                "Trattoria Da Luigi / Pizzeria", "Pizza Paradies / Pizzeria"), rows(trade));
        assertTrue(WebServiceStandIn.getReceivedRequests()
                .contains("GET http://suggest.service.example/suggest/?query=pi&geo=13.405;52.52&offset=0&size=20"));

        AppHost.tapText(dropDown(trade), "Steinofen-Pizzeria Vesuvio");
        Intent detail = AppHost.nextStartedIntent();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("100000000007", detail.getStringExtra("coreId"));
        assertEquals("Steinofen-Pizzeria Vesuvio", detail.getStringExtra("displayName"));
        AppHost.waitFor("the tracking request", () -> WebServiceStandIn.getLastQuery("trackRoA") != null);
        JSONObject roa = WebServiceStandIn.getLastQuery("trackRoA").getJSONObject("roa");
        assertEquals("trefferDetailSuggest", roa.getString("action"));
        assertEquals("100000000007", roa.getString("entryId"));
    }
}
