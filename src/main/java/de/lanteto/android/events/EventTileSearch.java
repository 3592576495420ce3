/*
 * A parcelable search that requests event tiles through the "eventtiles" command. It sends a type
 * string, such as EventManager's comma-joined list, together with the address object.
 */
package de.lanteto.android.events;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.search.BaseSearch;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTileSearch extends BaseSearch implements Parcelable {
    private String mType;

    public EventTileSearch(Parcel parcel) {
        readFromParcel(parcel);
    }

    public EventTileSearch(String type, boolean loadAddressFromLocationListener) {
        mType = type;
        // ten minutes
        mLastKnownLocationMaxAge = 600000L;
        // The constructor argument only sets the background-run flag of BaseSearch.
        mRunInBackground = loadAddressFromLocationListener;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public JSONObject getQueryParameter() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("command", "eventtiles");
            JSONObject eventObj = new JSONObject();
            eventObj.put("eventType", mType);
            jsonObj.put("event", eventObj);
            // No pagination object is added, unlike in EventSearch.
            addAddressObject(jsonObj);
        }
        catch (JSONException e) {
            return null;
        }
        return jsonObj;
    }

    @Override
    public int getSearchType() {
        return 9;
    }

    public String getType() {
        return mType;
    }

    @Override
    protected void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        // The string is kept as read, so an empty string stays empty rather than becoming null.
        mType = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // A null type is written as an empty string, and because readFromParcel keeps that value,
        // a null type comes back as "".
        if (mType != null) {
            dest.writeString(mType);
        }
        else {
            dest.writeString("");
        }
    }
}
