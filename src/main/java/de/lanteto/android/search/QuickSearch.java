package de.lanteto.android.search;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickSearch extends BaseSearch implements Parcelable {

    /**
     * Holds the flag whether the search result should use another as the default result sorting
     */
    private boolean mHasAlternativeSorting = false;

    /**
     * The label of the selected icon (if any has been selected)
     */
    private String mIconLabel;

    /**
     * The parent label of the selected icon (if any has been selected)
     */
    private String mParentIconLabel;

    /**
     * The searched string
     */
    private String mSearchTerm;

    /**
     * The Creator with Parcelable object
     *
     * @param in
     *            the {@link Parcelable} to initialize from
     */
    public QuickSearch(final Parcel in) {
        // Reads the base fields, then the term, the two labels and the sorting flag. The type int
        // was already taken by BaseSearch.CREATOR.
        readFromParcel(in);
    }

    /**
     * Constructor with searchTerm set
     *
     * @param searchTerm
     *            the String to search
     * @param iconLabel
     *            the label of the selected icon (category)
     * @param parentIconLabel
     *            the parent label of the selected icon (category)
     */
    public QuickSearch(final String searchTerm, final String iconLabel, final String parentIconLabel) {
        super();

        this.mSearchTerm = searchTerm;
        this.mIconLabel = iconLabel;
        this.mParentIconLabel = parentIconLabel;
    }

    /**
     * Returns the icon label (if any has been set)
     *
     * @return the label
     */
    public String getIconLabel() {
        return mIconLabel;
    }

    /**
     * Returns the parent icon label (if any has been set)
     *
     * @return the label
     */
    public String getParrentIconLabel() {
        return mParentIconLabel;
    }

    /**
     * {@inheritDoc}
     */
    public JSONObject getQueryParameter() {
        JSONObject request = new JSONObject();

        try {
            // command
            request.put("command", "quickSearch");

            // trade
            JSONObject trade = new JSONObject();
            // The key is "name", not "names". putOpt leaves it out when the term is null.
            trade.putOpt("name", mSearchTerm);
            request.put("trade", trade);

            // address
            if (!this.isServiceNumberSearch()) {
                // Service-number searches send no address. All other searches get coordinates, an
                // addressId or the fallback addressId 1.
                addAddressObject(request);
            }

            addPaginationObject(request);

            return request;
        } catch (JSONException e) {
            // A JSONException yields null here, so callers must handle a missing request.
            return null;
        }
    }

    /**
     * The getter for the searchTerm property
     *
     * @return the searchTerm to search for
     */
    public String getSearchTerm() {
        return mSearchTerm;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSearchType() {
        return SEARCH_TYPE_QUICK;
    }

    /**
     * Returns the flag whether the search result should use another as the default result sorting
     *
     * @return true if the alternative result sorting should be used, or false if the default result sorting should be
     *         used.
     */
    public boolean hasAlternativeSorting() {
        // Carried through the parcel but not put into the query.
        return mHasAlternativeSorting;
    }

    /**
     * Checks if the search term denotes a service number search
     *
     * @return true or false
     */
    public boolean isServiceNumberSearch() {
        // Only the prefix is checked, and the match is case-sensitive. A null term is never a
        // service-number search.
        return mSearchTerm != null && mSearchTerm.startsWith("y3AppRuf");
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
        this.mSearchTerm = in.readString();

        // Each "" read back becomes null, reversing writeToParcel. An empty string set by a caller
        // also becomes null after a round trip.
        if (this.mSearchTerm.equals("")) {
            this.mSearchTerm = null;
        }

        this.mIconLabel = in.readString();

        if (this.mIconLabel.equals("")) {
            this.mIconLabel = null;
        }

        this.mParentIconLabel = in.readString();

        if (this.mParentIconLabel.equals("")) {
            this.mParentIconLabel = null;
        }

        // Any positive byte reads as true. writeToParcel only writes 1 or 0.
        this.mHasAlternativeSorting = in.readByte() > 0;
    }

    /**
     * Setter for the alternative result sorting flag
     *
     * @param hasAlternativeSorting
     *            the flag to set
     */
    public void setHasAlternativeSorting(boolean hasAlternativeSorting) {
        this.mHasAlternativeSorting = hasAlternativeSorting;
    }

    /**
     * Callback from Android
     */
    @Override
    public void writeToParcel(final Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Null strings are written as "" so the equals checks in readFromParcel never see null.
        // The order is term, icon label, parent icon label, then the sorting flag.
        if (this.mSearchTerm == null) {
            dest.writeString("");
        } else {
            dest.writeString(this.mSearchTerm);
        }

        if (this.mIconLabel == null) {
            dest.writeString("");
        } else {
            dest.writeString(this.mIconLabel);
        }

        if (this.mParentIconLabel == null) {
            dest.writeString("");
        } else {
            dest.writeString(this.mParentIconLabel);
        }

        dest.writeByte((byte) (mHasAlternativeSorting ? 1 : 0));
    }
}
