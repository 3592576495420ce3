/*
 * Turns a search backend JSON response into items added to a SearchResult. parseResult first
 * copies the statistics into the result and, when a success object is present, the command and
 * pagination flag. It then takes the first of the entries, locations, traffic or events arrays
 * that exists and passes each element to parseEntry. parseEntry chooses the item type from the
 * command, not from the array name. The data, traffic and event paths also overwrite the result's
 * pagination id and pid with each item's values, so the last such item's marks remain.
 */
package de.lanteto.android.result;

import de.lanteto.android.events.SearchResultEventItemAbstract;
import de.lanteto.android.events.SearchResultEventLocationItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultParser {

    private static final String LOG_TAG = SearchResultParser.class.getSimpleName();

    private static void parseAddressEntry(SearchResult result, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        SearchResultAddressItem item = SearchResultAddressItem.ItemFactory.createAddressItemFromJSON(jsonObject);
        result.addItem(item);
    }

    /**
     * Unlike the address path, this path updates the pagination marks after adding the item.
     */
    private static void parseDataEntry(SearchResult result, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        SearchResultDataItem item = SearchResultDataItem.ItemFactory.createDataItemFromJSON(jsonObject);
        result.addItem(item);
        result.setPaginationId(item.id);
        result.setPaginationPid(item.pid);
    }

    /**
     * command is never null here because parseResult defaults it to an empty string. An empty or
     * unknown command, localtips included, goes to the data path.
     */
    private static void parseEntry(SearchResult result, String command, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        if (command.equals("address")) {
            parseAddressEntry(result, jsonObject);
        } else if (command.equals("traffic")) {
            parseTrafficEntry(result, jsonObject);
        } else if (command.equals("event")) {
            // One JSON element can add several items here: the location item first, then each of
            // its events.
            parseEventLocationEntry(result, jsonObject);
        } else {

            // The JSON structure contains everything we need to
            // populate an item for a pretty display->
            parseDataEntry(result, jsonObject);
        }
    }

    private static void parseEventLocationEntry(SearchResult result, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        // Elements without an additional object or an eventType in it are skipped and add nothing.
        JSONObject additionalObject = jsonObject.optJSONObject("additional");
        if (additionalObject == null) {
            return;
        }

        String eventType = additionalObject.optString("eventType", null);
        if (eventType == null) {
            return;
        }

        SearchResultEventLocationItem item = new SearchResultEventLocationItem(eventType);
        item.initFromJSON(jsonObject);

        result.addItem(item);
        result.setPaginationId(item.id);
        result.setPaginationPid(item.pid);

        ArrayList<SearchResultEventItemAbstract> eventItems = item.getEvents();
        if (eventItems != null) {
            for (SearchResultEventItemAbstract eventItem : eventItems) {
                result.addItem(eventItem);
            }
        }
    }

    /**
     * Parses the parsedResponse and populates the result array.
     * 
     * @param jsonObject
     *            , the server response
     * @param result
     *            , pointer to the result array
     * @return Number of new items in result
     */
    public static int parseResult(JSONObject jsonObject, SearchResult result) {
        // The response must contain a statistics object, because it is dereferenced below without
        // a null check.
        JSONObject statistics = jsonObject.optJSONObject("statistics");

        // Missing statistics keys fall back to -1, 0, an empty string and false.
        result.setResultsAvailable(statistics.optInt("totalCount", -1));
        result.setRandomSeed(statistics.optLong("randomSeed", 0));
        result.setSorting(statistics.optString("sortStrategy", ""));
        result.setIsFuzzy(statistics.optBoolean("isFuzzy", false));

        JSONObject success = jsonObject.optJSONObject("success");
        String command = "";
        if (success != null) {
            command = success.optString("command", "");
            result.setLocalTipsResult(command.equals("localtips"));

            if (!result.isLocalTipsResult()) {
                // Set information which indicates if there are more results
                // available, this can be used to decide if the next-button must
                // be shown or not ...
                JSONObject pagination = jsonObject.optJSONObject("paginationState");
                result.setHasMoreResults(pagination.optBoolean("next", false));
            }
        }

        int numberOfNewItems = 0;

        JSONArray entries = null;
        try {
            // Only the first key found, in this order, is parsed. For example, a response with
            // both entries and events parses only entries.
            if (jsonObject.has("entries")) {
                entries = jsonObject.getJSONArray("entries");
            } else if (jsonObject.has("locations")) {
                entries = jsonObject.getJSONArray("locations");
            } else if (jsonObject.has("traffic")) {
                entries = jsonObject.getJSONArray("traffic");
            } else if (jsonObject.has("events")) {
                entries = jsonObject.getJSONArray("events");
            }
        } catch (JSONException e) {
            return numberOfNewItems;
        }

        // Get the first JSON array containing all the items, and get the fields
        // that we're really interested in ->
        if (entries != null) {
            for (int i = 0; i < entries.length(); i++) {
                JSONObject jsonObject2 = entries.optJSONObject(i);
                parseEntry(result, command, jsonObject2);
            }

            // Counts every array element, including ones that were not objects or were skipped. An
            // event element counts as one even when it adds several items.
            numberOfNewItems = entries.length();
        }
        return numberOfNewItems;
    }

    private static void parseTrafficEntry(SearchResult result, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        SearchResultTrafficItem item = SearchResultTrafficItem.ItemFactory.createDataItemFromJSON(jsonObject);
        result.addItem(item);
        result.setPaginationId(item.id);
        result.setPaginationPid(item.pid);
    }
}
