package de.lanteto.android.search;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalTipsSearch extends BaseSearch implements Parcelable {

    /**
     * Class name for logging
     */
    @SuppressWarnings("unused")
    private static final String LOG_TAG = LocalTipsSearch.class.getSimpleName();

    /**
     * String or comma separated List of the trades
     */
    private String mTrade;

    /**
     * Creator of the object
     */
    public LocalTipsSearch() {
        super();
        // Default trade for a search built without a Parcel. The Parcel constructor takes the
        // parceled value instead and never sees this default.
        this.mTrade = "y3wkbrestaurants";
    }

    /**
     * Creator with Parcelable object
     *
     * @param in
     *            the Parcelable to initialize from
     */
    public LocalTipsSearch(final Parcel in) {
        readFromParcel(in);
    }

    /**
     * {@inheritDoc}
     */
    public JSONObject getQueryParameter() {
        JSONObject request = new JSONObject();

        try {
            // command
            request.put("command", "localtips");

            // trade
            JSONObject trade = new JSONObject();
            // putOpt drops "names" when the trade is null, for example after setTrade(null).
            trade.putOpt("names", mTrade);
            request.put("trade", trade);

            // address
            addAddressObject(request);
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
        return SEARCH_TYPE_TIPS;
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
        // A null trade is written and read back as null, with no "" mapping.
        dest.writeString(this.mTrade);
    }
}
