/*
 * Holds the username, email, password and repeated password for creating an account, and can be
 * written to and rebuilt from a Parcel. getQueryParameter places all four values under a user
 * object with the command register. The parcel methods store them after the BaseSearch fields,
 * always in the order name, email, password, repeat. Null values travel as empty strings and come
 * back as null.
 */
package de.lanteto.android.account;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.search.BaseSearch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query for registering a new account with the account service.
 */
public class RegistrationQuery extends BaseSearch implements Parcelable {

    private static final String LOG_TAG = RegistrationQuery.class.getSimpleName();

    public static final String REQUEST_COMMAND = "register";

    private String mUserEmail;
    private String mUserName;
    private String mUserPassword;
    private String mUserPasswordRep;

    /**
     * Rebuilds the query. readFromParcel reads the base fields, then the four strings in
     * writeToParcel order.
     */
    public RegistrationQuery(Parcel sourceData) {
        readFromParcel(sourceData);
    }

    /**
     * Constructor
     * 
     * @param userName the username for the account
     * @param userEmail the email address
     * @param userPassword the password
     * @param userPasswordRep the re-entered password
     */
    public RegistrationQuery(String userName, String userEmail, String userPassword, String userPasswordRep) {
        this.mUserName = userName;
        this.mUserEmail = userEmail;
        this.mUserPassword = userPassword;
        this.mUserPasswordRep = userPasswordRep;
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

                userObject.put("name", mUserName);
                userObject.put("email", mUserEmail);
                userObject.put("password", mUserPassword);
                userObject.put("password2", mUserPasswordRep);

                jsonQueryObj.put("user", userObject);
            }

        } catch (JSONException e) {
            return null;
        }
        return jsonQueryObj;
    }

    @Override
    public int getSearchType() {
        // This query returns 14, while the password and Facebook login queries return 12 and 13.
        return 14;
    }

    @Override
    protected void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        // Each empty string read back becomes null, undoing the null-to-empty mapping in
        // writeToParcel. For example, a null email is written as an empty string and read back as
        // null.
        mUserName = parcel.readString();
        if (mUserName.equals("")) {
            mUserName = null;
        }
        mUserEmail = parcel.readString();
        if (mUserEmail.equals("")) {
            mUserEmail = null;
        }
        mUserPassword = parcel.readString();
        if (mUserPassword.equals("")) {
            mUserPassword = null;
        }
        mUserPasswordRep = parcel.readString();
        if (mUserPasswordRep.equals("")) {
            mUserPasswordRep = null;
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The base class writes first. These four writes must stay in the same order as the reads
        // in readFromParcel, because a Parcel is read by position.
        super.writeToParcel(parcel, flags);
        if (mUserName == null) {
            parcel.writeString("");
        } else {
            parcel.writeString(mUserName);
        }
        if (mUserEmail == null) {
            parcel.writeString("");
        } else {
            parcel.writeString(mUserEmail);
        }
        if (mUserPassword == null) {
            parcel.writeString("");
        } else {
            parcel.writeString(mUserPassword);
        }
        if (mUserPasswordRep == null) {
            parcel.writeString("");
        } else {
            parcel.writeString(mUserPasswordRep);
        }
    }

    /**
     * Parcelable factory used to recreate single instances and arrays.
     */
    public static final Parcelable.Creator<RegistrationQuery> CREATOR = new Parcelable.Creator<RegistrationQuery>() {

        @Override
        public RegistrationQuery createFromParcel(Parcel source) {
            return new RegistrationQuery(source);
        }

        @Override
        public RegistrationQuery[] newArray(int size) {
            return new RegistrationQuery[size];
        }
    };
}
