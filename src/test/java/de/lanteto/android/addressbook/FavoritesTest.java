/*
 * Drives the favourites list, the last-viewed list and the favourites sync through the UI under
 * Robolectric. Tests fill the lists by searching and opening entries, saving them or not, via
 * openPizzeriasAndMustermanns, which returns to the main screen; they then read the rows as laid
 * out and delete by long press. The app's database persists between tests, so an After method
 * clears both lists. The sync test logs a user in by storing an id, name and mail, then compares
 * the list with the set WebServiceStandIn holds for that id.
 */
package de.lanteto.android.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.lanteto.android.Lanteto;
import de.lanteto.android.R;
import de.lanteto.android.UserSteps;
import de.lanteto.android.account.AccountChooserActivity;
import de.lanteto.android.activities.detail.DetailActivity;
import de.lanteto.android.activities.metasearch.SearchMeta;
import de.lanteto.android.database.DatabaseManager;
import de.lanteto.android.user.LantetoUser;

import host.AppHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import webservice.WebServiceStandIn;

/** Favourites list, last viewed, favourites sync. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Rule
    public final TestRule services = WebServiceStandIn.running();

    /** The app's database outlives a test in this JVM, as it would outlive a visit to the app. */
    @After
    public void forgetTheLists() {
        // Both lists are emptied, so each test starts with none of the entries opened or saved by
        // another.
        DatabaseManager.getInstance(AppHost.app()).clearFavorites();
        DatabaseManager.getInstance(AppHost.app()).clearHistory();
    }

    /** Opens the detail of each named row of the result list in turn, saving it if asked; ends on the result list. */
    private static void openEach(boolean save, String... names) throws InterruptedException {
        // Only the first name is waited for; the other rows are taken to be in the same list.
        UserSteps.resultsShowing(names[0]);
        for (String name : names) {
            // After each back press the result list is on top again, so the next name is tapped
            // there.
            AppHost.tapText(AppHost.top(), name);
            DetailActivity detail = AppHost.startNext();
            if (save) {
                AppHost.tapText(detail, "Speichern");
            }
            AppHost.pressBack();
            if (!save) {
                // last viewed keeps the second an entry was opened in: the user opens the next one later
                Thread.sleep(1000);
            }
        }
    }

    /** From the main screen: opens (and saves if asked) pizzerias in Berlin, then people named Mustermann there. */
    private static void openPizzeriasAndMustermanns(Lanteto main, boolean save, String[] pizzerias, String... people)
            throws InterruptedException {
        SearchMeta form = UserSteps.searchForm(main);
        UserSteps.search(form, "Pizzeria", "Berlin");
        openEach(save, pizzerias);
        // Back from the result list to the search form, which the person search reuses.
        AppHost.pressBack();
        if (people.length > 0) {
            AppHost.tapText(form, "Person");
            AppHost.type(form, R.id.surNamePerson, "Mustermann");
            AppHost.type(form, R.id.cityPerson, "Berlin");
            AppHost.tap(form.findViewById(R.id.searchPhoneSearchButtonPerson));
            openEach(save, people);
            AppHost.pressBack();
        }
        // Back from the search form to the main screen.
        AppHost.pressBack();
    }

    /** The rows of the list as shown, each by its first text ("" for a divider line). */
    private static List<String> rows(View list) {
        // Lets the list lay out first; only its laid-out children count, not every item of the
        // adapter.
        AppHost.idle();
        List<String> rows = new ArrayList<String>();
        ListView listView = (ListView) list;
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            // A row that is itself a TextView gives its own text, others their header view, and a
            // row with neither gives "".
            TextView text = row instanceof TextView ? (TextView) row
                    : (TextView) row.findViewById(R.id.data_list_entry_favorites_header);
            rows.add(text == null ? "" : text.getText().toString());
        }
        return rows;
    }

    /** The row of the list that shows the text. */
    private static View row(View list, String text) {
        View row = AppHost.findText(list, text);
        // Climbs from the view showing the text up to the child that sits directly in the list.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** A long press on the row showing the text, then "Löschen" in the dialog that asks. */
    private static void longPressAndDelete(View list, String text) {
        ListView listView = (ListView) list;
        View row = row(list, text);
        int position = listView.getPositionForView(row);
        // The long press is delivered by calling the list's listener, with the position also
        // passed as the id.
        listView.getOnItemLongClickListener().onItemLongClick(listView, row, position, position);
        // Confirms with the positive button of the dialog.
        AppHost.tapText(AppHost.top(), AppHost.app().getString(R.string.LastEntriesClearDialogPositiveButton));
    }

    private static boolean dialogShows(String text) {
        return AppHost.findText(AppHost.dialog().getWindow().getDecorView(), text) != null;
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void favoritesAreGroupedByLetterTapOpensTheDetailLongPressDeletes() throws Exception {
        Lanteto main = UserSteps.mainScreen();
        openPizzeriasAndMustermanns(main, true, new String[] { "Pizzeria Roma" }, "Mustermann, Max", "Mustermann, Erika");
        AppHost.tapText(main.findViewById(R.id.mainScreenTabBarPlaceHolder), "Favoriten");
        View list = main.findViewById(R.id.favoritesList);
        // Entries are sorted and grouped under their first letter; two entries under one letter
        // are parted by a divider, "".
        assertEquals(List.of("M", "Mustermann, Erika", "", "Mustermann, Max", "P", "Pizzeria Roma"), rows(list));

        AppHost.tapText(list, "Pizzeria Roma");
        DetailActivity detail = AppHost.startNext();
        assertTrue(UserSteps.shows(detail, "Hauptstr. 12"));
        AppHost.pressBack();

        longPressAndDelete(list, "Mustermann, Erika");
        // With one entry left under M, its divider is gone as well.
        assertEquals(List.of("M", "Mustermann, Max", "P", "Pizzeria Roma"), rows(list));
    }

    @Test
    public void lastViewedShowsNewestFirstSavesDeletesAndClears() throws Exception {
        Lanteto main = UserSteps.mainScreen();
        // Pizzeria Roma is opened twice, first and last among the pizzerias.
        openPizzeriasAndMustermanns(main, false, new String[] { "Pizzeria Roma", "Trattoria Da Luigi", "Pizzeria Roma" },
                "Mustermann, Max");
        AppHost.tapText(UserSteps.icons(main), "Favoriten");
        FavoritesActivity favorites = AppHost.startNext();
        AppHost.tap(favorites.findViewById(R.id.tabHistory));
        View list = favorites.findViewById(R.id.lastViewedList);
        // Newest first, with dividers between rows: Pizzeria Roma shows once, at the place of its
        // later opening.
        assertEquals(List.of("Mustermann, Max", "", "Pizzeria Roma", "", "Trattoria Da Luigi"), rows(list));

        // Merken in a row saves the entry as a favourite and then hides itself.
        AppHost.tapText(row(list, "Trattoria Da Luigi"), "Merken");
        assertEquals(AppHost.app().getString(R.string.AddressBookEntrySavedNormal), toastText());
        assertEquals(View.GONE, AppHost.findText(row(list, "Trattoria Da Luigi"), "Merken").getVisibility());

        longPressAndDelete(list, "Mustermann, Max");
        assertEquals(List.of("Pizzeria Roma", "", "Trattoria Da Luigi"), rows(list));

        // Emptying the list from the menu asks first; Löschen confirms.
        AppHost.selectMenuItem(favorites, "Liste leeren");
        AppHost.tapText(favorites, "Löschen");
        assertEquals(List.of(), rows(list));
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.labelLastViewedNoEntry).getVisibility());
        AppHost.tap(favorites.findViewById(R.id.tabFavorites));
        // The entry saved through Merken survives clearing the last-viewed list.
        assertEquals(List.of("T", "Trattoria Da Luigi"), rows(favorites.findViewById(R.id.favoritesList)));
    }

    @Test
    public void syncAfterLogInExchangesFavoritesAndAnUnknownUserIsAskedToLogInAgain() throws Exception {
        Lanteto main = UserSteps.mainScreen();
        openPizzeriasAndMustermanns(main, true, new String[] { "Pizzeria Roma" });
        // Storing an id, name and mail is what makes the sync run as this user.
        LantetoUser.getInstance(main).setAndStoreId("9001");
        LantetoUser.getInstance(main).setAndStoreUsername("testnutzer");
        LantetoUser.getInstance(main).setAndStoreEmail("test@lanteto.test");
        AppHost.tapText(main.findViewById(R.id.mainScreenTabBarPlaceHolder), "Favoriten");
        View list = main.findViewById(R.id.favoritesList);
        View progress = main.findViewById(R.id.synchProgressDialog);

        AppHost.tap(main.findViewById(R.id.syncButton));
        AppHost.waitFor("the sync", () -> progress.getVisibility() == View.GONE);
        assertTrue(dialogShows(AppHost.app().getString(R.string.FavoritesSynchronisationSuccessful)));
        // After the first sync the list also shows two entries never saved here, and the server
        // holds all three ids.
        assertEquals(List.of("D", "Dom-Apotheke", "P", "Pizzeria Roma", "R", "Restaurant Zur Linde"), rows(list));
        assertEquals(Set.of("100000000001", "100000000008", "100000000021"), WebServiceStandIn.getFavorites("9001"));
        AppHost.tapText(main, "Ok");

        // The entry is removed locally and on the server, so after the next sync both sides hold
        // only Pizzeria Roma.
        longPressAndDelete(list, "Restaurant Zur Linde");
        WebServiceStandIn.removeFavorite("9001", "100000000021");
        AppHost.tap(main.findViewById(R.id.syncButton));
        AppHost.waitFor("the sync", () -> progress.getVisibility() == View.GONE);
        assertEquals(List.of("P", "Pizzeria Roma"), rows(list));
        assertEquals(Set.of("100000000001"), WebServiceStandIn.getFavorites("9001"));
        AppHost.tapText(main, "Ok");

        // With an id the server does not know, the sync drops the stored id and asks the user to
        // log in again; Ok opens AccountChooserActivity.
        LantetoUser.getInstance(main).setAndStoreId("9099");
        AppHost.tap(main.findViewById(R.id.syncButton));
        AppHost.waitFor("the sync", () -> progress.getVisibility() == View.GONE);
        assertNull(LantetoUser.getInstance(main).getId());
        assertTrue(dialogShows("Bitte melden Sie sich erneut an."));
        AppHost.tapText(main, "Ok");
        assertEquals(AccountChooserActivity.class.getName(), AppHost.nextStartedIntent().getComponent().getClassName());
    }
}
