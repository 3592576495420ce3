/*
 * Feeds JSON replies straight into SearchResultParser.parseResult and checks the SearchResult it
 * fills, with no screen or web service involved. parse creates an empty SearchResult with the
 * Robolectric application and returns it once parsing is done. The replies cover an address
 * search, a local-tips reply without pagination or count, and tips that are followed by local
 * offers.
 */
package de.lanteto.android.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchResultParserTest {

    private static SearchResult parse(String reply) throws Exception {
        SearchResult result = new SearchResult(RuntimeEnvironment.getApplication());
        SearchResultParser.parseResult(new JSONObject(reply), result);
        return result;
    }

    @Test
    public void addressReplyBuildsAddressItemsAndStatistics() throws Exception {
        // The "address" command gives address items. totalCount becomes the available count,
        // sortStrategy becomes the sorting, and paginationState.next means more results can be
        // loaded.
        SearchResult result = parse("{\"statistics\":{\"totalCount\":2,\"sortStrategy\":\"entry.distance\"},"
                + "\"success\":{\"command\":\"address\"},\"paginationState\":{\"next\":true},"
                + "\"entries\":[{\"addressId\":\"a1\",\"city\":\"Köln\",\"street\":\"Domkloster\",\"zipCode\":\"50667\"},"
                + "{\"addressId\":\"a2\",\"city\":\"Köln-Deutz\",\"zipCode\":\"50679\"}]}");
        assertEquals(2, result.getItemCount());
        assertEquals(2, result.getResultsAvailable());
        assertEquals("entry.distance", result.getSorting());
        assertTrue(result.hasMoreResults());
        SearchResultAddressItem second = (SearchResultAddressItem) result.getItem(1);
        assertEquals("a2", second.addressId);
        assertEquals("Köln-Deutz", second.city);
        // A field missing from the entry stays null on the item.
        assertEquals(null, second.street);
    }

    @Test
    public void localTipsReplyIgnoresPaginationState() throws Exception {
        // This reply has no paginationState and no totalCount.
        SearchResult result = parse("{\"statistics\":{},\"success\":{\"command\":\"localtips\"}}");
        assertTrue(result.isLocalTipsResult());
        assertFalse(result.hasMoreResults());
        // With no totalCount in the statistics, the available count is -1.
        assertEquals(-1, result.getResultsAvailable());
    }

    @Test
    public void tipsKeepTheirEntryWhenLocalOffersArriveAfterThem() throws Exception {
        SearchResult result = parse("{\"statistics\":{},\"success\":{\"command\":\"localtips\"},\"entries\":[{\"id\":\"1\","
                + "\"entryId\":\"100000000001\",\"type\":\"business\",\"name\":{\"displayName\":\"Pizzeria Roma\"},"
                + "\"latestToprating\":{\"score\":5,\"text\":\"Gut\"}}]}");
        ArrayList<SearchResultLocalOfferItem> offers = new ArrayList<SearchResultLocalOfferItem>();
        offers.add(new SearchResultLocalOfferItem(new JSONObject("{\"offer_id\":5001,\"location\":{}}")));
        // The offers are added after the tips are parsed, with -1 as the second argument.
        result.addLocalOffer(offers, -1);
        ResultListTipEntry tip = null;
        // The loop keeps the last tip entry in the result list.
        for (ResultListEntry entry : result.getResultList()) {
            tip = entry instanceof ResultListTipEntry ? (ResultListTipEntry) entry : tip;
        }
        // The tip's data index still finds the Pizzeria Roma item after the offer was added.
        assertEquals("Pizzeria Roma", ((SearchResultDataItem) result.getItem(tip.getDataIndex())).name.displayName);
    }
}
