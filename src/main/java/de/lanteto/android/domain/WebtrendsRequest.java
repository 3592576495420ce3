/*
 * Builds a request object, derived from BaseSearch, that reports one action string, and defines
 * constants for the action values.
 */
package de.lanteto.android.domain;

import de.lanteto.android.search.BaseSearch;

import org.json.JSONException;
import org.json.JSONObject;


public class WebtrendsRequest extends BaseSearch {

	private String mAction;


    public static final String ACTION_LOKALTIPPS_ANY = "Suche Lokaltipps";

    public static final String ACTION_RESULT_SUCCESS = "result_success";

    public static final String ACTION_RESULT_NOSUCCESS = "result_nosuccess";

    public static final String ACTION_ADDRESSBOOK_FAVORITES = "favorites";

    public static final String ACTION_ADDRESSBOOK_HISTORY = "history";

    public WebtrendsRequest(String action) {
		mAction = action;
	}

    /**
     * Produces {"command":"webtrends","webtrends":{"action":mAction}}. If a JSONException occurs,
     * the partly filled object is returned rather than null.
     */
    @Override
	public JSONObject getQueryParameter() {

		JSONObject object = new JSONObject();
		JSONObject webtrendsObject = new JSONObject();

		try {
			object.put("command", "webtrends");
			webtrendsObject.put("action", mAction);
			object.put("webtrends", webtrendsObject);
			return object;
		} catch (JSONException e) {
			return object;
		}

	}

    /**
     * Returns the constant 19, which differs from the 20 returned by EventFallbackSearch.
     */
    @Override
	public int getSearchType() {
		return 19;
	}

}
