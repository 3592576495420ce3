/*
 * Builds the JSON query for a tracking request that reports one action on one entry. The entry id
 * comes either straight from the caller or from a SearchResultDataItem's entryId.
 * getQueryParameter wraps the action and entry id under "roa" beside a fixed "trackRoA" command.
 */
package de.lanteto.android.domain;

import de.lanteto.android.result.SearchResultDataItem;
import de.lanteto.android.search.BaseSearch;

import org.json.JSONException;
import org.json.JSONObject;

public class ROARequest extends BaseSearch {
    private static String LOG_TAG = ROARequest.class.getSimpleName();

    private String mEntryId;
    private String mAction;

    public static final String ROA_ACTION_SHOWINMAP = "showinmap";
    public static final String ROA_ACTION_SHOWINRESULTMAP = "showinresultmap";
    public static final String ROA_ACTION_DETAIL = "trefferDetail";
    public static final String ROA_ACTION_DETAIL_SUGGEST = "trefferDetailSuggest";
    public static final String ROA_ACTION_CALL = "call";
    public static final String ROA_ACTION_EMAIL = "email";
    public static final String ROA_ACTION_URL = "url";
    public static final String ROA_ACTION_ROUTING = "routing";
    public static final String ROA_ACTION_SAVE = "save";
    public static final String ROA_ACTION_RATING = "rating";
    public static final String ROA_ACTION_ENTRYRATE = "entryrate";
    public static final String ROA_ACTION_SMS = "sms";
    public static final String ROA_ACTION_SHARE = "share";
    public static final String ROA_ACTION_ADDITIONAL = "zusatz";

    /**
     * @param dataToTrack: the ResultListItem of the current entry
     * @param roaAction: the action which should be track as ROA Action
     */
    public ROARequest(final SearchResultDataItem dataToTrack, final String roaAction) {
        super();
        // Only the item's entryId is kept. A null item throws here.
        mEntryId = dataToTrack.entryId;

        mAction = roaAction;
    }

    /**
     * @param entryId
     * @param roaAction
     */
    public ROARequest(final String entryId, final String roaAction) {
        super();

        mEntryId = entryId;
        mAction = roaAction;
    }

    @Override
    public JSONObject getQueryParameter() {
        // For action "call" and entry "E1", the result is
        // {"command":"trackRoA","roa":{"action":"call","entryId":"E1"}}.
        JSONObject queryParameter = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            queryParameter.put("command", "trackRoA");

            json.put("action", mAction);
            json.put("entryId", mEntryId);

            // The inner object is attached after its fields are filled. If a put throws, the
            // object built so far is returned.
            queryParameter.put("roa", json);

        } catch (JSONException e) {
        }
        return queryParameter;
    }

    @Override
    public int getSearchType() {
        // Returns the fixed type code 18 for this request.
        return 18;
    }
}
