/*
 * Covers local offers in two tests. The first takes a GPS fix, lists offers under Lokale Tipps and
 * opens a distant offer whose activation is refused. It then runs a located business search, opens
 * the nearest offer at the top and activates it. redemption(n) links each activation to the n-th
 * redemption WebServiceStandIn received. The second test scrolls a result list and checks where
 * the ad rows sit, using dataRow to find the neighbouring data entries.
 */
package de.lanteto.android.localoffers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.lanteto.android.Lanteto;
import de.lanteto.android.R;
import de.lanteto.android.UserSteps;
import de.lanteto.android.activities.detail.DetailActivity;
import de.lanteto.android.activities.metasearch.SearchMeta;
import de.lanteto.android.activities.searchresult._SearchResultActivity;
import de.lanteto.android.googlead.ResultListGoogleAdEntry;
import de.lanteto.android.result.ResultListDataEntry;
import de.lanteto.android.result.ResultListLocalOfferEntry;

import host.AppHost;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import webservice.WebServiceStandIn;

/**
 * Local offers: in Lokale Tipps and on top of a nearby search, the offer's detail and its activation;
 * the ad rows of the same result list.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalOffersTest {

    @Rule
    public final TestRule services = WebServiceStandIn.running();

    private static boolean requested(String part) {
        // Matches against the string form of all received requests together, so part can be a URL
        // prefix or a single query parameter.
        return WebServiceStandIn.getReceivedRequests().toString().contains(part);
    }

    /** Waits until the stand-in got this many redeem or redeemfalse requests and returns the last. */
    private static JSONObject redemption(int count) {
        // Waits for exactly count redemptions, then returns the one at index count - 1, so count
        // must be at least 1. For example, redemption(2) waits for two and returns the second.
        AppHost.waitFor("redemption " + count, () -> WebServiceStandIn.getRedemptions().size() == count);
        return WebServiceStandIn.getRedemptions().get(count - 1);
    }

    @Test
    public void nearestOfferShowsAndItsDetailCountsDownAndActivates() throws Exception {
        Lanteto main = UserSteps.mainScreen();
        UserSteps.gpsFix(13.3885, 52.5175); // Berlin, Hauptstr., 62 m from Pizzeria Roma
        AppHost.tapText(main.findViewById(R.id.mainScreenTabBarPlaceHolder), "Lokale Tipps");
        ListView tips = (ListView) main.findViewById(R.id.localHintGpsList);
        AppHost.waitFor("the offers", () -> AppHost.findText(tips, "Friseur Schnittpunkt") != null);
        assertTrue(tips.getAdapter().getItem(0) instanceof ResultListLocalOfferEntry); // the nearest first
        assertNotNull(AppHost.findText(tips.getChildAt(0), "Pizzeria Roma"));
        // The request writes the coordinates with decimal commas, longitude first.
        assertTrue(requested("http://offers.example/api/list?longitude=13,3885&latitude=52,5175&"));

        // 2.5 km away: the hairdresser's offer can't be activated yet
        AppHost.tapText(tips, "Friseur Schnittpunkt");
        DetailActivity far = AppHost.startNext();
        UserSteps.gpsFix(13.3885, 52.5175); // the device reports its position on each screen that listens
        for (String text : new String[] { "5 Euro Rabatt auf den Herrenhaarschnitt", "Gilt dienstags bis donnerstags.", "2.5 km" }) {
            assertTrue(text, UserSteps.shows(far, text));
        }
        AppHost.waitFor("the detail request", () -> requested("http://offers.example/api/detail?offer_id=5002&"));
        AppHost.tapText(far, "Angebot aktivieren");
        // The refusal appears in a dialog, searched through its window's decor view.
        assertTrue(AppHost.findText(AppHost.dialog().getWindow().getDecorView(),
                "Das Angebot kann leider noch nicht aktiviert werden. Bitte nähere Dich dem Anbieter, um das Angebot nutzen zu können.") != null);
        JSONObject refused = redemption(1);
        assertEquals(5002, refused.getInt("offer_id"));
        // A refused activation is still reported as a redemption, with redeemed false.
        assertFalse(refused.getBoolean("redeemed"));
        AppHost.tapText(AppHost.dialog().getWindow().getDecorView(), "Ok");
        AppHost.pressBack();

        // a business search at the current position: the nearest offer of the trade on top
        AppHost.tapText(main.findViewById(R.id.mainScreenTabBarPlaceHolder), "Suchen");
        SearchMeta form = UserSteps.searchForm(main);
        // The locate button sets the place to the current position before the trade is typed.
        AppHost.tap(form.findViewById(R.id.searchLocateButtonBusiness));
        AppHost.type(form, R.id.whatSearchMetaBusiness, "Pizzeria");
        AppHost.tap(form.findViewById(R.id.searchPhoneSearchButtonBusiness));
        // The fix is sent once before the result screen starts and once after, as the detail
        // screens also get one each.
        UserSteps.gpsFix(13.3885, 52.5175);
        _SearchResultActivity results = AppHost.startNext();
        UserSteps.gpsFix(13.3885, 52.5175);
        ListView list = (ListView) results.findViewById(R.id.standardResultList);
        AppHost.waitFor("the offer", () -> AppHost.findText(list, "10 % auf alle Pizzen") != null);
        assertTrue(list.getAdapter().getItem(0) instanceof ResultListLocalOfferEntry);
        assertTrue(requested("http://offers.example/api/resultlist?longitude=13,3885&latitude=52,5175&"));
        // The offer query for the result list carries the searched text as trade_id.
        assertTrue(requested("&trade_id=Pizzeria"));

        AppHost.tapText(list, "10 % auf alle Pizzen");
        DetailActivity detail = AppHost.startNext();
        UserSteps.gpsFix(13.3885, 52.5175);
        for (String text : new String[] { "10 %", "Pizzeria Roma", "62 m", "Bei Abholung gibt es 10 % Rabatt auf alle Pizzen." }) {
            assertTrue(text, UserSteps.shows(detail, text));
        }
        // the offer runs 7 days from the stand-in's start
        AppHost.waitFor("the countdown", () -> UserSteps.text(detail, R.id.duration).startsWith("Angebotsdauer: 6 Tage und 23:5"));
        AppHost.tapText(detail, "Angebot aktivieren");
        assertTrue(detail.findViewById(R.id.offerActiveTextHeadline).isShown());
        // After activation the active headline shows and the activate button is hidden.
        assertFalse(detail.findViewById(R.id.activateButton).isShown());
        JSONObject redeemed = redemption(2);
        assertEquals(5001, redeemed.getInt("offer_id"));
        assertTrue(redeemed.getBoolean("redeemed"));
        assertEquals("ok", redeemed.getString("status"));
    }

    /** The header of the data row nearest before (step -1) or after (step 1) the position. */
    private static String dataRow(ListAdapter adapter, int position, int step) {
        // The loop has no bound. It steps over ad and offer rows and needs a data row to exist in
        // the given direction.
        for (int i = position + step;; i += step) {
            if (adapter.getItem(i) instanceof ResultListDataEntry) {
                return ((ResultListDataEntry) adapter.getItem(i)).getHeaderText();
            }
        }
    }

    @Test
    public void adRowsTakeTheTopAndThePlaceAfterTheFirstPage() {
        UserSteps.search(UserSteps.searchForm(), "Restaurants", "Berlin");
        _SearchResultActivity results = UserSteps.resultsShowing("Pizzeria Roma");
        ListView list = (ListView) results.findViewById(R.id.standardResultList);
        ListAdapter adapter = list.getAdapter();
        AppHost.waitFor("the top banner", () -> adapter.getItem(0) instanceof ResultListGoogleAdEntry);
        // The top banner uses ad unit 1; the banner inside the list uses unit 2.
        assertEquals(1, ((ResultListGoogleAdEntry) adapter.getItem(0)).getAdUnit());
        // the banner's row holds the ad view, which the stand-in leaves unfilled: it hides
        View banner = ((ViewGroup) list.getChildAt(0).findViewById(R.id.googleAdViewContainer)).getChildAt(0);
        assertEquals(View.GONE, banner.getVisibility());

        // Selecting the last row scrolls to the end, which loads the next page. The wait searches
        // back from the last position, skipping that row itself.
        list.setSelection(adapter.getCount() - 1);
        AppHost.waitFor("the second page", () -> "Steinofen-Pizzeria Vesuvio".equals(dataRow(adapter, adapter.getCount() - 1, -1)));
        int second = -1;
        // Keeps the last ad row strictly between the first and last positions, so the top banner
        // at 0 is never chosen. If there is none, second stays -1 and the cast below fails.
        for (int i = 1; i < adapter.getCount() - 1; i++) {
            second = adapter.getItem(i) instanceof ResultListGoogleAdEntry ? i : second;
        }
        assertEquals(2, ((ResultListGoogleAdEntry) adapter.getItem(second)).getAdUnit());
        // The second banner sits between the first page's last entry and the second page's first.
        assertEquals("Restaurant Mitte", dataRow(adapter, second, -1));
        assertEquals("Restaurant Tiergarten", dataRow(adapter, second, 1));
    }
}
