/*
 * A parcelable search for events of one type near a location or coordinates, which builds the JSON
 * body for the "event" command with address and pagination objects. Its parcel form adds the type
 * string to BaseSearch's fields, writing null as an empty string and reading an empty string back
 * as null.
 */
package de.lanteto.android.events;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.location.Location;
import de.lanteto.android.search.BaseSearch;

import org.json.JSONException;
import org.json.JSONObject;

public class EventSearch extends BaseSearch implements Parcelable {
    private String mEventType;

    public EventSearch(Parcel parcel) {
        readFromParcel(parcel);
    }

    public EventSearch(String eventType, Location location, double longitude, double latitude) {
        mEventType = eventType;
        setLongitude(longitude);
        setLatitude(latitude);
        setLocation(location);
    }

    public String getEventType() {
        return mEventType;
    }

    @Override
    public JSONObject getQueryParameter() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("command", "event");
            JSONObject eventObj = new JSONObject();
            // putOpt leaves the key out when the type is null, so the "event" object may be empty.
            eventObj.putOpt("eventType", mEventType);
            jsonObj.put("event", eventObj);
            addAddressObject(jsonObj);
            addPaginationObject(jsonObj);
        }
        catch (JSONException e) {
            // A JSON error produces null instead of a partial request.
            return null;
        }
        return jsonObj;
    }

    @Override
    public int getSearchType() {
        return 17;
    }

    @Override
    protected void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        mEventType = parcel.readString();
        // Reverses the encoding in writeToParcel, so a real empty type also comes back as null.
        if (mEventType.equals("")) {
            mEventType = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        if (mEventType == null) {
            dest.writeString("");
        }
        else {
            dest.writeString(mEventType);
        }
    }
}
