package de.lanteto.android.search;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.account.ExtendActivationQuery;
import de.lanteto.android.account.ForgotPasswordQuery;
import de.lanteto.android.account.LoginQuery;
import de.lanteto.android.account.LoginWithFacebookQuery;
import de.lanteto.android.account.RegistrationQuery;
import de.lanteto.android.events.EventFallbackSearch;
import de.lanteto.android.events.EventSearch;
import de.lanteto.android.events.EventTileSearch;
import de.lanteto.android.location.Location;
import de.lanteto.android.ratings.RatingSearch;
import de.lanteto.android.ratings.SendRatingQuery;
import de.lanteto.android.startup.StartUpSearch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base class for every search
 */
public abstract class BaseSearch implements Parcelable {

    /**
     * Parcelable implementation
     */
    public static final Parcelable.Creator<BaseSearch> CREATOR = new Parcelable.Creator<BaseSearch>() {

        // Rebuilds the concrete subclass from the int that writeToParcel writes first. The int is
        // used up here, so each subclass constructor starts reading at the field data after it. A
        // type with no case here, such as SEARCH_TYPE_ROA, SEARCH_TYPE_WEBTRENDS, SEARCH_TYPE_SYNC
        // or any unknown value, yields null.
        public BaseSearch createFromParcel(Parcel in) {
            BaseSearch search = null;
            int type = in.readInt();

            // Each parceled subclass needs its own case here, and the case value must equal what
            // that subclass returns from getSearchType.
            switch (type) {
                case SEARCH_TYPE_PEOPLE:
                    search = new PeopleSearch(in);
                    break;
                case SEARCH_TYPE_BUSINESS:
                    search = new BusinessSearch(in);
                    break;
                case SEARCH_TYPE_INVERS:
                    search = new InversSearch(in);
                    break;
                case SEARCH_TYPE_QUICK:
                    search = new QuickSearch(in);
                    break;
                case SEARCH_TYPE_TIPS:
                    search = new LocalTipsSearch(in);
                    break;
                case SEARCH_TYPE_RATING:
                    search = new RatingSearch(in);
                    break;
                case SEARCH_TYPE_ADDRESS:
                    search = new AddressSearch(in);
                    break;
                case SEARCH_TYPE_TRAFFIC:
                    search = new TrafficSearch(in);
                    break;
                case SEARCH_TYPE_RESPONSE:
                    search = new ResponseRequest(in);
                    break;
                case SEARCH_TYPE_EVENT_TILE:
                    search = new EventTileSearch(in);
                    break;
                case SEARCH_TYPE_EXTEND_ACTIVATION:
                    search = new ExtendActivationQuery(in);
                    break;
                case SEARCH_TYPE_FORGOT_PASSWORD:
                    search = new ForgotPasswordQuery(in);
                    break;
                case SEARCH_TYPE_LOGIN:
                    search = new LoginQuery(in);
                    break;
                case SEARCH_TYPE_LOGIN_FACEBOOK:
                    search = new LoginWithFacebookQuery(in);
                    break;
                case SEARCH_TYPE_REGISTRATION:
                    search = new RegistrationQuery(in);
                    break;
                case SEARCH_TYPE_SEND_RATING:
                    search = new SendRatingQuery(in);
                    break;
                case SEARCH_TYPE_START_UP:
                    search = new StartUpSearch(in);
                    break;
                case SEARCH_TYPE_EVENT:
                    search = new EventSearch(in);
                    break;
                case SEARCH_TYPE_EVENT_FALLBACK:
                    search = new EventFallbackSearch(in);
                    break;
                case SEARCH_TYPE_DETAIL_ENTRY:
                    search = new DetailEntryQuery(in);
                    break;
            }

            return search;
        }

        public BaseSearch[] newArray(int size) {
            return new BaseSearch[size];
        }
    };

    /**
     * Search type address search
     */
    public static final int SEARCH_TYPE_ADDRESS = 6;

    /**
     * Search type business search
     */
    public static final int SEARCH_TYPE_BUSINESS = 1;

    /**
     * Search type invers search
     */
    public static final int SEARCH_TYPE_INVERS = 2;

    /**
     * SearchType for a normal people search
     */
    public static final int SEARCH_TYPE_PEOPLE = 0;

    /**
     * Search type quick search
     */
    public static final int SEARCH_TYPE_QUICK = 3;

    /**
     * Search type rating search
     */
    public static final int SEARCH_TYPE_RATING = 5;

    /**
     * Search type response request
     */
    public static final int SEARCH_TYPE_RESPONSE = 8;

    /**
     * Search type local-tips search
     */
    public static final int SEARCH_TYPE_TIPS = 4;

    /**
     * Search type traffic search
     */
    public static final int SEARCH_TYPE_TRAFFIC = 7;

    /**
     * Search type event tile search
     */
    public static final int SEARCH_TYPE_EVENT_TILE = 9;

    /**
     * Search type event fallback search
     */
    public static final int SEARCH_TYPE_EVENT_FALLBACK = 20;

    /**
     * Search type of extend activation
     */
    public static final int SEARCH_TYPE_EXTEND_ACTIVATION = 10;

    /**
     * Search type of forgot password
     */
    public static final int SEARCH_TYPE_FORGOT_PASSWORD = 11;

    /**
     * Search type of login
     */
    public static final int SEARCH_TYPE_LOGIN = 12;

    /**
     * Search type of login with facebook
     */
    public static final int SEARCH_TYPE_LOGIN_FACEBOOK = 13;

    /**
     * Search type of registration
     */
    public static final int SEARCH_TYPE_REGISTRATION = 14;

    /**
     * Search type of send rating
     */
    public static final int SEARCH_TYPE_SEND_RATING = 15;

    /**
     * Search type start up search
     */
    public static final int SEARCH_TYPE_START_UP = 16;

    /**
     * Search type of event search
     */
    public static final int SEARCH_TYPE_EVENT = 17;

    /**
     * Search type of ROA search
     */
    public static final int SEARCH_TYPE_ROA = 18;

    /**
     * Search type of Webtrends
     */
    public static final int SEARCH_TYPE_WEBTRENDS = 19;

    /**
     * Search type of sync
     */
    public static final int SEARCH_TYPE_SYNC = 22;


    /**
     * Search type of Detail Query
     */
    public static final int SEARCH_TYPE_DETAIL_ENTRY = 21;

    /**
     * Maximum age of the last known location
     */
    protected long mLastKnownLocationMaxAge;

    /**
     * Holds the latitude
     */
    protected double mLatitude = 0.0d;

    /**
     * Holds an Location object
     */
    protected Location mLocation;

    /**
     * Holds the longitude
     */
    protected double mLongitude = 0.0d;

    /**
     * Pagination
     */
    protected Pagination mPagination = null;

    /**
     * The amount of results per page
     */
    protected int mResultsPerPage = 30;

    /**
     * Indicates whether the search should run in the background or not
     */
    protected boolean mRunInBackground;

    /**
     * Constructor
     */
    public BaseSearch() {
        // Every search starts at -1. This field is not written to the parcel, so a restored search
        // is back at -1 too.
        mLastKnownLocationMaxAge = -1;
    }

    /**
     * Adds the address JSONObject to the <code>query</code> object
     *
     * @param request
     *            The request JSONObject
     */
    public void addAddressObject(JSONObject request) {
        JSONObject address = new JSONObject();

        try {
            // Coordinates take priority over an addressId, but only when both are strictly
            // positive. A zero or negative value on either axis falls through to the addressId
            // branches. x carries the longitude and y the latitude.
            if ((mLongitude > 0.0d) && (mLatitude > 0.0d)) {
                JSONObject geo = new JSONObject();
                geo.put("x", mLongitude);
                geo.put("y", mLatitude);
                address.put("geo", geo);
            } else if (mLocation != null && mLocation.mAddressId != null && mLocation.mAddressId.length() > 0) {
                // An addressId is used only when it is non-null and non-empty.
                address.put("addressId", mLocation.mAddressId);

                // Radius search is requested only when the location has both a non-empty city and
                // a non-empty street. The option goes on the request itself, not inside the
                // address object.
                if (mLocation.mCity != null && !mLocation.mCity.equals("") && mLocation.mStreet != null
                        && !mLocation.mStreet.equals("")) {
                    JSONObject searchOptions = new JSONObject();
                    searchOptions.put("useRadiusSearch", true);
                    request.put("searchOptions", searchOptions);
                }

            } else {
                // With neither positive coordinates nor an addressId, addressId 1 is sent, so the
                // request always carries an address object.
                address.put("addressId", 1);
            }

            // If a JSONException is thrown, the request keeps whatever was already put into it and
            // gets no address.
            request.put("address", address);
        } catch (JSONException e) {
        }
    }

    /**
     * Adds the pagination JSONObject to the <code>query</code> object
     *
     * @param request
     *            The request JSONObject
     */
    public void addPaginationObject(JSONObject request) {
        // Nothing is added when there is no Pagination. Only id and pid are sent. random travels
        // in the parcel but never in the query.
        if (mPagination != null) {
            try {
                JSONObject pagination = new JSONObject();
                JSONObject lastObject = new JSONObject();
                lastObject.put("_id", mPagination.id);
                lastObject.put("_pid", mPagination.pid);
                pagination.put("lastObject", lastObject);
                request.put("pagination", pagination);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Returns the setting for the connection protocol
     *
     * @return An int representing the connection protocol
     */
    public int getConnectionProtocol() {
        // The base class always returns 0. A subclass that needs another protocol must override
        // this.
        return 0;
    }

    /**
     * Returns the latitude (doubleValue)
     *
     * @return the latitude
     */
    public double getLatitude() {
        return mLatitude;
    }

    /**
     * Returns the Location
     *
     * @return the Location
     */
    public Location getLocation() {
        return mLocation;
    }

    /**
     * Returns the longitude (doubleValue)
     *
     * @return the longitude
     */
    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Returns the initialized parameterList for this search
     *
     * @return a JSONObject filled with the query parameters
     */
    public abstract JSONObject getQueryParameter();

    /**
     * Retrieves the result per page
     *
     * @return the results per page as int
     */
    public int getResultsPerPage() {
        return mResultsPerPage;
    }

    /**
     * Returns the search type of the class implementing this method
     *
     * @return An integer representing the search type (one of the SEARCH_TYPE_* constants)
     */
    public abstract int getSearchType();

    /**
     * Returns a boolean indicating whether the search is based on a given addressId or really on a geo location (long
     * and lat)
     *
     * @return true if both long and lat are set
     */
    public boolean isLocationBasedSearch() {
        // Any nonzero pair counts, negative values included, because 0.0 stands for "not set".
        // This test is looser than the strictly positive test in addAddressObject.
        return (mLongitude != 0.0d) && (mLatitude != 0.0d);
    }

    /**
     * Restore the state of the Object. This method basically reverses the writeToParcel method
     *
     * @param in
     *            The Object to restore the data from
     */
    protected void readFromParcel(Parcel in) {
        // Must read in exactly the order writeToParcel writes, after the type int that CREATOR
        // already took: longitude, latitude, background flag as int, pagination marker byte,
        // pagination fields, location. Subclasses call this first and then read their own fields.
        mLongitude = in.readDouble();
        mLatitude = in.readDouble();
        // 1 means true. Any other value reads as false.
        mRunInBackground = in.readInt() == 1 ? true : false;

        // A positive marker means writeToParcel had a Pagination and wrote id, pid and random
        // next. With 0, mPagination stays null and nothing more is read for it.
        if (in.readByte() > 0) {
            mPagination = new Pagination();
            mPagination.id = in.readString();
            mPagination.pid = in.readInt();
            mPagination.random = in.readLong();
        }

        // Location's class loader is passed so the parcelable class can be resolved. A null
        // location written stays null.
        mLocation = (Location) in.readParcelable(Location.class.getClassLoader());
    }

    /**
     * The setter for the latitude
     *
     * @param latitude
     *            the latitude to set
     */
    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    /**
     * Sets the Location for the search
     *
     * @param location
     *            the location to set
     */
    public void setLocation(Location location) {
        this.mLocation = location;
    }

    /**
     * The setter for the longitude
     *
     * @param longitude
     *            the longitude to set
     */
    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    /**
     * Setter for the pagination object
     *
     * @param pagination
     *            The value to set
     */
    public void setPagination(Pagination pagination) {
        mPagination = pagination;
    }

    /**
     * Sets the results per page (pagesize)
     *
     * @param resultsPerPage
     *            amount of results per page
     */
    public void setResultsPerPage(int resultsPerPage) {
        this.mResultsPerPage = resultsPerPage;
    }

    /**
     * Callback from Android
     */
    public void writeToParcel(Parcel dest, int flags) {
        // The type must come first, because CREATOR reads it before choosing the constructor.
        // mResultsPerPage and mLastKnownLocationMaxAge are not written, so a restored search has
        // 30 and -1.
        dest.writeInt(getSearchType());
        dest.writeDouble(mLongitude);
        dest.writeDouble(mLatitude);
        dest.writeInt(mRunInBackground ? 1 : 0);

        // The marker byte lets readFromParcel tell whether a Pagination follows. id may still be
        // null inside it.
        if (mPagination != null) {
            dest.writeByte((byte) 1);
            dest.writeString(mPagination.id);
            dest.writeInt(mPagination.pid);
            dest.writeLong(mPagination.random);
        } else {
            dest.writeByte((byte) 0);
        }

        // Flags 0 means the location is written in full, not as a return value.
        dest.writeParcelable(mLocation, 0);
    }

    /**
     * Represents a wrapper class for the content of a Pagination object
     */
    public static class Pagination {

        /**
         * Holds the Id of the last object
         */
        public String id;

        /**
         * Holds the PageId of the last object
         */
        public int pid;

        /**
         * A random value
         */
        public long random;

    }
}
