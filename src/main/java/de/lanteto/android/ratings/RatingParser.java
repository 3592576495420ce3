/*
 * Takes the ratings array from a server response and adds each entry that converts to a
 * RatingDataItem to the given RatingResult. It returns how many entries the array held.
 */
package de.lanteto.android.ratings;

import de.lanteto.android.utils.LogWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatingParser
{
    private static final String LOG_TAG = RatingParser.class.getSimpleName();
    
    public static int parseResult(JSONObject data, RatingResult result)
    {
        int resultCount = 0;
        JSONArray ratingData = null;

        try
        {
            // If the "ratings" key is missing or is not an array, JSONException is caught and
            // treated as no data, so the method adds nothing and returns 0.
            ratingData = data.getJSONArray("ratings");
        }
        catch (JSONException e)
        {
            ratingData = null;
        }

        if (ratingData != null)
        {
            // The count is the array length and includes entries that are skipped below. An array
            // of 3 with one bad item returns 3 but adds only 2.
            resultCount = ratingData.length();
            for (int i = 0; i < resultCount; i++)
            {
                LogWrapper.d(LOG_TAG, "new item " + i);
                RatingDataItem item = RatingDataItem.createDataItemFromJson(ratingData.optJSONObject(i));
                if (item != null)
                {
                    LogWrapper.d(LOG_TAG, "adding item " + i);
                    result.addItem(item);
                }
                else
                {
                    LogWrapper.d(LOG_TAG, "bad item " + i);
                }
            }
        }

        return resultCount;
    }
}
