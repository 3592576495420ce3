/*
 * Tests reading and writing the ratings of one search result across three screens. pizzeriaRoma
 * searches and opens the entry's detail, ratingList opens its rating list and waits for a row
 * count, and rate fills in the rating screen from that list. rows turns each laid-out row into a
 * string of full stars, text and author, so a whole list compares in one assertion. The write test
 * depends on order: a first rating asks for a login and succeeds, a second by the same user is
 * refused, and three back presses return to the form so a fresh search shows the new count.
 */
package de.lanteto.android.ratings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.lanteto.android.R;
import de.lanteto.android.UserSteps;
import de.lanteto.android.activities.detail.DetailActivity;
import de.lanteto.android.activities.metasearch.SearchMeta;

import host.AppHost;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import webservice.WebServiceStandIn;

/** Read an entry's ratings, rate an entry. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @Rule
    public final TestRule services = WebServiceStandIn.running();

    /** Searches with the form and opens the detail of Pizzeria Roma from the results. */
    private static DetailActivity pizzeriaRoma(SearchMeta form) {
        UserSteps.search(form, "Pizzeria", "Berlin");
        AppHost.tapText(UserSteps.resultsShowing("Pizzeria Roma"), "Pizzeria Roma");
        return AppHost.startNext();
    }

    /** Opens the rating screen with the list's title-bar button, gives the stars and the comment and sends. */
    private static RatingActivity rate(RatingListActivity ratings, int stars, String comment) {
        AppHost.tapText(ratings, AppHost.app().getString(R.string.detailAddRatingLabelShort));
        RatingActivity rate = AppHost.startNext();
        // Stars count from 1 while the star field's children count from 0, so 4 stars taps child
        // 3.
        AppHost.tap(((ViewGroup) rate.findViewById(R.id.ratingRateStarField)).getChildAt(stars - 1));
        AppHost.type(rate, R.id.ratingRateTextField, comment);
        AppHost.tap(rate.findViewById(R.id.ratingRateSendButton));
        return rate;
    }

    /** Each row of the rating list as "<full stars of 5> | text | author and date". */
    private static List<String> rows(RatingListActivity ratings) {
        ListView list = (ListView) ratings.findViewById(R.id.ratingList);
        List<String> rows = new ArrayList<String>();
        // Reads child views only, so it counts the rows laid out on screen, not the adapter's
        // items.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ViewGroup stars = (ViewGroup) row.findViewById(R.id.starLineStars);
            int full = 0;
            for (int s = 0; s < stars.getChildCount(); s++) {
                // A star counts as full only when its drawable was created from rating_full_star;
                // any other drawable counts zero.
                int drawable = Shadows.shadowOf(((ImageView) stars.getChildAt(s)).getDrawable()).getCreatedFromResId();
                full += drawable == R.drawable.rating_full_star ? 1 : 0;
            }
            // For example, four full stars of five, a text and an author line give "4 of 5 | text
            // | author am dd.MM.yyyy".
            rows.add(full + " of " + stars.getChildCount() + " | " + ((TextView) row.findViewById(R.id.ratingText)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.ratingAuthorAndDate)).getText());
        }
        return rows;
    }

    /** Taps the detail's rating summary and waits for the list to show this many ratings. */
    private static RatingListActivity ratingList(DetailActivity detail, int count) {
        AppHost.tap(detail.findViewById(R.id.llDetailViewRating));
        RatingListActivity ratings = AppHost.startNext();
        // Polls until exactly count rows are laid out, so the list has loaded before it is read.
        AppHost.waitFor(count + " ratings", () -> rows(ratings).size() == count);
        return ratings;
    }

    @Test
    public void ratingSectionOfTheDetailListsTheRatingsNewestFirst() throws Exception {
        RatingListActivity ratings = ratingList(pizzeriaRoma(UserSteps.searchForm()), 3);
        assertEquals(List.of("5 of 5 | Die beste Pizza in Mitte, der Teig ist perfekt. | Pizzafan am 20.04.2013",
                "4 of 5 | Sehr lecker, am Wochenende etwas voll. | Anna K. am 02.03.2013",
                "4 of 5 | Freundlicher Service. | "), rows(ratings));
        assertEquals("100000000001", WebServiceStandIn.getLastQuery("ratings").getJSONObject("entry").getString("entryId"));
        // The page size is sent as the string "40".
        assertEquals("40", WebServiceStandIn.getLastQuery("ratings").getJSONObject("pagination").getString("limit"));
        // Waits for any received query whose roa object has the action rating.
        AppHost.waitFor("trackRoA rating", () -> WebServiceStandIn.getReceivedQueries().stream()
                .anyMatch(q -> q.has("roa") && "rating".equals(q.optJSONObject("roa").optString("action"))));
    }

    @Test
    public void aRecycledRowForARatingWithoutAScoreShowsNoStars() throws Exception {
        RatingListActivity ratings = ratingList(pizzeriaRoma(UserSteps.searchForm()), 3);
        ListView list = (ListView) ratings.findViewById(R.id.ratingList);
        RatingListItemAdapter adapter = (RatingListItemAdapter) list.getAdapter();
        // Built from JSON holding only a text, so the rating has no score.
        adapter.add(RatingDataItem.createDataItemFromJson(new JSONObject().put("text", "Ohne Sterne.")));
        // Passing the first row as convertView makes the adapter reuse a row that showed stars.
        // The star line must then be emptied, leaving zero children.
        View row = adapter.getView(adapter.getCount() - 1, list.getChildAt(0), list);
        assertEquals(0, ((ViewGroup) row.findViewById(R.id.starLineStars)).getChildCount());
    }

    @Test
    public void aUserLogsInToRateAndTheRatingShowsInTheListAndTheEntrysSummary() throws Exception {
        SearchMeta form = UserSteps.searchForm();
        RatingListActivity ratings = ratingList(pizzeriaRoma(form), 3);
        RatingActivity rate = rate(ratings, 4, "Knuspriger Boden, nette Bedienung.");
        // Sending while logged out asks for a login. After it, the rating screen returns to the
        // top and the send goes through.
        UserSteps.logIn("testnutzer", "geheim123");
        AppHost.waitFor("the rating screen", () -> AppHost.top() == rate);
        UserSteps.confirmMessage("Vielen Dank für Ihre Bewertung.");
        // After confirming, the list is back on top and reloads with four rows.
        AppHost.waitFor("the new rating", () -> AppHost.top() == ratings && rows(ratings).size() == 4);
        // Formatted as dd.MM.yyyy, as the author-and-date line writes it.
        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        assertEquals("4 of 5 | Knuspriger Boden, nette Bedienung. | testnutzer am " + today, rows(ratings).get(0));
        // The saved rating carries the logged-in user's id, the entry id and the stars as a
        // number.
        JSONObject sent = WebServiceStandIn.getLastQuery("saveRating").getJSONObject("rating");
        assertEquals("9001", sent.getString("userId"));
        assertEquals("100000000001", sent.getString("entryId"));
        assertEquals(4, sent.getInt("stars"));

        // the same user can rate an entry once
        rate(ratings, 1, "Nochmal.");
        UserSteps.confirmMessage("Sie haben diesen Eintrag bereits bewertet.");
        AppHost.pressBack();
        // The refused second rating leaves the list at four rows.
        assertEquals(4, rows(ratings).size());

        // the entry's summary counts the new rating
        AppHost.pressBack();
        AppHost.pressBack();
        AppHost.pressBack();
        // The detail's summary shows the rating count in parentheses, now four.
        assertTrue(UserSteps.shows(pizzeriaRoma(form), " (4)"));
    }
}
