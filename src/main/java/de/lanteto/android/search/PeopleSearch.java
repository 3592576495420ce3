package de.lanteto.android.search;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PeopleSearch extends BaseSearch implements Parcelable {

    /**
     * Class name for logging
     */
    @SuppressWarnings("unused")
    private static final String LOG_TAG = PeopleSearch.class.getSimpleName();

    /**
     * City is kept with the search and in the parcel, but getQueryParameter does not send it. The
     * address sent comes from the BaseSearch fields.
     */
    private String mCity;

    /**
     * FirstName to search for
     */
    private String mFirstname;

    /**
     * LastName to search for
     */
    private String mLastname;

    /**
     * Street to search in
     */
    private String mStreet;

    /**
     * Street number, like city and street, is parceled but not put into the query.
     */
    private String mStreetNumber;

    /**
     * Creator with{@link Parcelable} object
     *
     * @param in
     *            the {@link Parcelable} to initialize from
     */
    public PeopleSearch(final Parcel in) {
        readFromParcel(in);
    }

    /**
     * Constructor to create a people search with first and last name already set
     *
     * @param firstname
     *            the firstname to search for
     * @param lastname
     *            the lastname to search for
     */
    public PeopleSearch(final String firstname, final String lastname) {
        super();

        this.mFirstname = firstname;
        this.mLastname = lastname;
    }

    /**
     * Returns the name of the searched city
     *
     * @return a City name as String
     */
    public String getCity() {
        return mCity;
    }

    /**
     * Getter for the firstname property
     *
     * @return the firstname
     */
    public String getFirstname() {
        return mFirstname;
    }

    /**
     * Getter for the lastname property
     *
     * @return the lastname
     */
    public String getLastname() {
        return mLastname;
    }

    /**
     * {@inheritDoc}
     */
    public JSONObject getQueryParameter() {
        JSONObject request = new JSONObject();

        try {
            // command
            request.put("command", "person");

            // name
            JSONObject name = new JSONObject();

            // Null or empty names are left out, so the name object can be empty. Passing null or
            // "" to setFirstname or setLastname removes the name this way.
            if (mFirstname != null && mFirstname.length() > 0) {
                name.put("first", mFirstname);
            }

            if (mLastname != null && mLastname.length() > 0) {
                name.put("last", mLastname);
            }

            request.put("name", name);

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
        return SEARCH_TYPE_PEOPLE;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getStreetNumber() {
        return mStreetNumber;
    }

    /**
     * Returns whether the search can be sent to the server
     *
     * @return true if search could be send to the server
     */
    public boolean isReady() {
        // Always true; no field is checked.
        return true;
    }

    /**
     * Public here, unlike the protected base method. Reads the five strings in the order
     * writeToParcel writes them. Null strings stay null.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        mCity = in.readString();
        mFirstname = in.readString();
        mLastname = in.readString();
        mStreet = in.readString();
        mStreetNumber = in.readString();
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    /**
     * Setter for the firstname. To remove the firstname param from search just pass an empty or NULL String
     *
     * @param firstname
     *            the firstname to set
     */
    public void setFirstname(final String firstname) {
        this.mFirstname = firstname;
    }

    /**
     * Setter for the lastname. To remove the lastname param from search just pass an empty or NULL String
     *
     * @param lastname
     *            the lastname to set
     */
    public void setLastname(final String lastname) {
        this.mLastname = lastname;
    }

    public void setStreet(String street) {
        this.mStreet = street;
    }

    public void setStreetNumber(String streetNumber) {
        this.mStreetNumber = streetNumber;
    }

    /**
     * The order city, first name, last name, street, street number must match readFromParcel, and
     * the base fields come first.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mCity);
        dest.writeString(mFirstname);
        dest.writeString(mLastname);
        dest.writeString(mStreet);
        dest.writeString(mStreetNumber);
    }
}
