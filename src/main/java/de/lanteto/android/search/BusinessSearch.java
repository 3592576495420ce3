package de.lanteto.android.search;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessSearch extends BaseSearch implements Parcelable {

    /**
     * Class name for logging
     */
    @SuppressWarnings("unused")
    private static final String LOG_TAG = BusinessSearch.class.getSimpleName();

    /**
     * String or comma separated List of the trades
     */
    private String mTrade;

    /**
     * Creator of the object
     */
    public BusinessSearch() {
        super();
    }

    /**
     * Constructor with trade set
     *
     * @param trade
     *            the trade to search
     */
    public BusinessSearch(final String trade) {
        super();

        this.mTrade = trade;
    }

    /**
     * Creator with Parcelable object
     *
     * @param in
     *            the Parcelable to initialize from
     */
    public BusinessSearch(final Parcel in) {
        // The implicit super() runs first. Then the base fields and the trade are read. The
        // leading type int was already taken by BaseSearch.CREATOR.
        readFromParcel(in);
    }

    /**
     * {@inheritDoc}
     */
    public JSONObject getQueryParameter() {
        JSONObject request = new JSONObject();

        try {
            // command
            request.put("command", "trade");

            // trade
            JSONObject trade = new JSONObject();
            // putOpt leaves out "names" when the trade is null, so the trade object can be empty.
            trade.putOpt("names", mTrade);
            request.put("trade", trade);

            // address
            addAddressObject(request);

            // pagination
            addPaginationObject(request);
            return request;
        } catch (JSONException e) {
            // A JSONException yields null here, so callers must handle a missing request.
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSearchType() {
        return SEARCH_TYPE_BUSINESS;
    }

    /**
     * Getter for the trade
     *
     * @return the trades as String
     */
    public String getTrade() {
        return mTrade;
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
        this.mTrade = in.readString();

        // Reverses the "" that writeToParcel writes for null. An empty trade set by a caller also
        // comes back as null.
        if (this.mTrade.equals("")) {
            this.mTrade = null;
        }
    }

    /**
     * Setter for the trade
     *
     * @param trade
     *            the trade to set
     */
    public void setTrade(final String trade) {
        this.mTrade = trade;
    }

    /**
     * Callback from Android
     */
    @Override
    public void writeToParcel(final Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // A null trade is written as "" so readFromParcel always gets a string it can call equals
        // on.
        if (this.mTrade == null) {
            dest.writeString("");
        } else {
            dest.writeString(this.mTrade);
        }
    }
}
