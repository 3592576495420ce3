/*
 * Builds a rating record from one JSON object through opt lookups, so absent keys fall back to
 * defaults instead of throwing. The display name and the update time are also cleaned up for
 * display.
 */
package de.lanteto.android.ratings;

import org.json.JSONObject;

public class RatingDataItem {

    public String id          = null;

    public int    pid         = -1;
    public String ratingId;
    public String userDisplayName;
    public int    ratingScore;
    public String lastUserUpdate;
    public String sourceLink;
    public String ratingText;

    public static RatingDataItem createDataItemFromJson(JSONObject pJsonObject) {
        RatingDataItem item = new RatingDataItem();

        item.id = pJsonObject.optString("id", null);
        item.pid = pJsonObject.optInt("pid", -1);
        item.ratingId = pJsonObject.optString("ratingId", null);
        item.userDisplayName = pJsonObject.optString("userDisplayName", "");
        // The placeholder name "ID_UNKNOWN" is blanked so that no name is shown.
        if (item.userDisplayName.equals("ID_UNKNOWN")) {
            item.userDisplayName = "";
        }
        item.ratingScore = pJsonObject.optInt("score", 0);
        item.lastUserUpdate = pJsonObject.optString("lastUserUpdate", null);
        // Reorders a yyyy-mm-dd prefix into dd.mm.yyyy and drops the rest; values shorter than ten
        // characters are kept as they are.
        if (item.lastUserUpdate != null && item.lastUserUpdate.length() >= 10) {
            String tempUpdateString = item.lastUserUpdate;
            String year = tempUpdateString.substring(0, 4);
            String month = tempUpdateString.substring(5, 7);
            String day = tempUpdateString.substring(8, 10);
            item.lastUserUpdate = day + "." + month + "." + year;
        }
        item.sourceLink = pJsonObject.optString("sourceLink", null);
        // optString without a fallback gives an empty string when "text" is missing.
        item.ratingText = pJsonObject.optString("text");
        return item;

    }

}
