/*
 * Holds a username or email and a password as a login request, and can be written to and rebuilt
 * from a Parcel. getQueryParameter turns the two values into the JSON body. The parcel methods
 * store them after whatever the BaseSearch superclass writes. The public constants name error
 * codes; the registration/login activity compares USER_STATUS_ACTIVATION_PENDING_ERROR with the
 * code passed to its listener.
 */
package de.lanteto.android.account;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.search.BaseSearch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query for logging in to the account service with a username or email address and a password.
 */
public class LoginQuery extends BaseSearch implements Parcelable {

    public static final int DEFAULT_ERROR_USER_MASTER = 43000;
    public static final int LOGIN_DOESNT_MATCH_ERROR = 43001;
    public static final int LOGIN_OR_EMAIL_DOESNT_EXIST_ERROR = 43002;
    public static final int USER_STATUS_ACTIVATION_PENDING_ERROR = 43004;
    public static final int USER_STATUS_PENDING_ERROR = 43006;
    private static final String LOG_TAG = LoginQuery.class.getSimpleName();

    public static final String REQUEST_COMMAND = "login";
    public static final int USER_STATUS_DELETE_ERROR = 43003;
    public static final int USER_STATUS_HOLD_ERROR = 43005;
    public static final int USER_NOT_FOUND_ERROR = 43007;

    private String mUsernameOrEmail;
    private String mUserPassword;

    /**
     * Rebuilds a query from a parcel. readFromParcel reads the base fields first, then the two
     * strings in the order writeToParcel wrote them.
     */
    public LoginQuery(Parcel sourceData) {
        readFromParcel(sourceData);
    }

    /**
     * Constructor
     * 
     * @param usernameOrEmail the username or the email address
     * @param userPassword the user password
     */
    public LoginQuery(String usernameOrEmail, String userPassword) {
        this.mUsernameOrEmail = usernameOrEmail;
        this.mUserPassword = userPassword;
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
        JSONObject jsonQueryObj;
        try {
            jsonQueryObj = new JSONObject();

            jsonQueryObj.put("command", REQUEST_COMMAND);
            {
                JSONObject userObject = new JSONObject();

                userObject.put("nameOrEmail", mUsernameOrEmail);
                userObject.put("password", mUserPassword);

                jsonQueryObj.put("user", userObject);
            }

        } catch (JSONException e) {
            return null;
        }
        return jsonQueryObj;
    }

    @Override
    public int getSearchType() {
        // This query returns 12, while the Facebook login and registration queries return 13 and
        // 14.
        return 12;
    }

    @Override
    protected void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        // An empty string is read back as null, mirroring writeToParcel, which writes null as an
        // empty string. So an empty value and null both arrive as null.
        mUsernameOrEmail = parcel.readString();
        if (mUsernameOrEmail.equals("")) {
            mUsernameOrEmail = null;
        }
        mUserPassword = parcel.readString();
        if (mUserPassword.equals("")) {
            mUserPassword = null;
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The base class writes first. The field order here must match readFromParcel exactly,
        // because a Parcel is read back by position.
        super.writeToParcel(parcel, flags);
        if (mUsernameOrEmail == null) {
            parcel.writeString("");
        } else {
            parcel.writeString(mUsernameOrEmail);
        }
        if (mUserPassword == null) {
            parcel.writeString("");
        } else {
            parcel.writeString(mUserPassword);
        }
    }

    /**
     * Required by the Parcelable contract to recreate single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<LoginQuery> CREATOR = new Parcelable.Creator<LoginQuery>() {

        @Override
        public LoginQuery createFromParcel(Parcel source) {
            return new LoginQuery(source);
        }

        @Override
        public LoginQuery[] newArray(int size) {
            return new LoginQuery[size];
        }
    };
}
