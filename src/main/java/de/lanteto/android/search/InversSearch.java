package de.lanteto.android.search;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class InversSearch extends BaseSearch implements Parcelable {

    /**
     * Holds the phoneNumber
     */
    private String phoneNumber;

    /**
     * Default constructor
     */
    public InversSearch() {
    }

    /**
     * Creator with Parcelable object
     *
     * @param in
     *            the Parcelable to initialize from
     */
    public InversSearch(final Parcel in) {
        // Reads the base fields first and then the phone number, matching writeToParcel. The type
        // int was already taken by BaseSearch.CREATOR.
        readFromParcel(in);
    }

    /**
     * Creator with value
     *
     * @param phoneNumber
     *            the phoneNumber to search
     */
    public InversSearch(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Getter for the phone number
     *
     * @return the request phone number
     */
    public String getNumber() {
        return phoneNumber;
    }

    public JSONObject getQueryParameter() {
        JSONObject request = new JSONObject();

        try {

            // command
            request.put("command", "reverse");

            // reverse
            JSONObject reverse = new JSONObject();

            // A null or empty number is left out, but the reverse object is still sent.
            if ((phoneNumber != null) && (phoneNumber.length() > 0)) {
                reverse.put("phoneNumber", phoneNumber);
            }

            request.put("reverse", reverse);
        } catch (JSONException e) {
        }

        // Returned even after a JSONException, possibly without the reverse object.
        return request;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSearchType() {
        return SEARCH_TYPE_INVERS;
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
        this.phoneNumber = in.readString();
    }

    /**
     * Callback for Android
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        // The number must come directly after the base fields, because readFromParcel reads it at
        // that point.
        dest.writeString(this.phoneNumber);
    }

    /**
     * Setter for the phone number
     *
     * @param phoneNumber
     *            The String to set the phone number
     */
    public void setNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
