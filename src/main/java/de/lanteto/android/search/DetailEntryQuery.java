package de.lanteto.android.search;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link BaseSearch} class for the Detail Query Service
 */

public class DetailEntryQuery extends BaseSearch implements Parcelable {

    /**
     * Holds the entry id
     */
    private String mEntryId;

    /**
     * Default constructor
     */
    public DetailEntryQuery() {
    }

    /**
     * Creator with Parcelable object
     *
     * @param in
     *            the Parcelable to initialize from
     */
    public DetailEntryQuery(final Parcel in) {
        // Reads the base fields first and then the entry id, matching writeToParcel. The type int
        // was already taken by BaseSearch.CREATOR.
        readFromParcel(in);
    }

    /**
     * Creator with value
     *
     * @param id
     *            the entry id to search
     */
    public DetailEntryQuery(final String id) {
        this.mEntryId = id;
    }

    /**
     * Getter for the entry id
     *
     * @return the request entry id
     */
    public String getEntryId() {
        return mEntryId;
    }

    public JSONObject getQueryParameter() {
        JSONObject request = new JSONObject();

        try {

            // command
            request.put("command", "entryDetails");

            // entry
            JSONObject entry = new JSONObject();

            // A null or empty id leaves the entry object empty instead of sending entryId.
            if (mEntryId != null && mEntryId.length() > 0) {
                entry.put("entryId", mEntryId);
            }

            request.put("entry", entry);
        } catch (JSONException e) {
        // fail silently
        }

        // Returned even after a JSONException, possibly without the entry object.
        return request;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSearchType() {
        return SEARCH_TYPE_DETAIL_ENTRY;
    }

    /**
     * Restore the state of the Object. This method basically reverses the writeToParcel method
     *
     * @param in
     *            The Object to restore the data from
     */
    @Override
    protected void readFromParcel(final Parcel in) {
        super.readFromParcel(in);
        mEntryId = in.readString();
    }

    /**
     * Callback for Android
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        // A null id is written as null and read back as null, so no empty-string mapping is
        // needed.
        dest.writeString(mEntryId);
    }

    /**
     * Setter for the entry id
     *
     * @param id
     *            The String to set the entry id
     */
    public void setEntryId(String id) {
        this.mEntryId = id;
    }

}
