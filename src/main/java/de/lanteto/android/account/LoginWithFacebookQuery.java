/*
 * Holds a Facebook ID and the email of that account as a login request, and can be written to and
 * rebuilt from a Parcel. getQueryParameter sends them under the command loginFB. The parcel
 * methods store both strings after the BaseSearch fields, turning null into an empty string and
 * back.
 */
package de.lanteto.android.account;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.search.BaseSearch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query for logging in to the account service with a Facebook ID and email address.
 */
public class LoginWithFacebookQuery extends BaseSearch implements Parcelable {

    private static final String LOG_TAG = LoginWithFacebookQuery.class.getSimpleName();

    public static final String REQUEST_COMMAND = "loginFB";

    private String mFacebookId;
    private String mFacebookEmail;

    /**
     * Rebuilds the query by reading the base fields and then the ID and email, in writeToParcel
     * order.
     */
    public LoginWithFacebookQuery(Parcel sourceData) {
        readFromParcel(sourceData);
    }

    /**
     * Constructor
     *
     * @param facebookId the facebook ID
     * @param facebookEmail the email used for the Facebook Account
     */
    public LoginWithFacebookQuery(String facebookId, String facebookEmail) {
        this.mFacebookId = facebookId;
        this.mFacebookEmail = facebookEmail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getConnectionProtocol() {
        return 1;
    }

    @Override
    public JSONObject getQueryParameter() {
        JSONObject jsonQueryObj = null;
        try {
            jsonQueryObj = new JSONObject();

            jsonQueryObj.put("command", REQUEST_COMMAND);
            {
                JSONObject userObject = new JSONObject();

                userObject.put("facebookId", mFacebookId);
                userObject.put("email", mFacebookEmail);

                jsonQueryObj.put("user", userObject);
            }

        } catch (JSONException e) {
            return null;
        }
        return jsonQueryObj;
    }

    @Override
    public int getSearchType() {
        // This query returns 13, while the password login and registration queries return 12 and
        // 14.
        return 13;
    }

    @Override
    protected void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        // An empty string read here becomes null, so a null or empty ID or email before parceling
        // is null afterwards.
        mFacebookId = parcel.readString();
        if (mFacebookId.equals("")) {
            mFacebookId = null;
        }
        mFacebookEmail = parcel.readString();
        if (mFacebookEmail.equals("")) {
            mFacebookEmail = null;
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The superclass data comes first, then the ID and email. readFromParcel relies on this
        // exact order.
        super.writeToParcel(parcel, flags);
        if (mFacebookId == null) {
            parcel.writeString("");
        } else {
            parcel.writeString(mFacebookId);
        }
        if (mFacebookEmail == null) {
            parcel.writeString("");
        } else {
            parcel.writeString(mFacebookEmail);
        }
    }

    /**
     * Parcelable factory used to recreate single instances and arrays.
     */
    public static final Parcelable.Creator<LoginWithFacebookQuery> CREATOR = new Parcelable.Creator<LoginWithFacebookQuery>() {

        @Override
        public LoginWithFacebookQuery createFromParcel(Parcel source) {
            return new LoginWithFacebookQuery(source);
        }

        @Override
        public LoginWithFacebookQuery[] newArray(int size) {
            return new LoginWithFacebookQuery[size];
        }
    };
}
