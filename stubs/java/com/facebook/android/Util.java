/* Stand-in for the old Facebook SDK (com.facebook.android.Util): reading Facebook's JSON
 * answers. Not the real library. */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

    private Util() {
    }

    /**
     * Parses the answer as a JSON object. When it holds an "error" object, throws a FacebookError
     * with that error's "message".
     */
    public static JSONObject parseJson(String response) throws JSONException, FacebookError {
        if (response == null) {
            throw new JSONException("no response");
        }
        JSONObject json = new JSONObject(response);
        JSONObject error = json.optJSONObject("error");
        if (error != null) {
            throw new FacebookError(error.optString("message"));
        }
        return json;
    }
}
