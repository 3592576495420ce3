/*
 * Describes the forgotPassword request as a parcelable search whose getQueryParameter builds
 * {"command":"forgotPassword","user":{"nameOrEmail":...}}. It follows ExtendActivationQuery except
 * for the command, the JSON key and the search type value.
 */
package de.lanteto.android.account;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.search.BaseSearch;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordQuery extends BaseSearch implements Parcelable {

    public static final String REQUEST_COMMAND = "forgotPassword";

    /**
     * ForgotPasswordActivity checks for this code in its onError callback to send the user to
     * DoubleOptInActivity instead of showing a dialog.
     */
    public static final int USER_STATUS_ACTIVATION_PENDING_ERROR = 43004;

    private String mUserNameOrEmail;

    @SuppressWarnings("unused")
    private static final String LOG_TAG = ForgotPasswordQuery.class.getSimpleName();

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static creator required for the Parcelable implementation.
     */
    public static final Parcelable.Creator<ForgotPasswordQuery> CREATOR = new Parcelable.Creator<ForgotPasswordQuery>() {
        // Delegates to the Parcel constructor, which runs readFromParcel.
        public ForgotPasswordQuery createFromParcel(final Parcel in) {
            return new ForgotPasswordQuery(in);
        }

        public ForgotPasswordQuery[] newArray(final int size) {
            return new ForgotPasswordQuery[size];
        }
    };

    public ForgotPasswordQuery(final Parcel in) {
        this.readFromParcel(in);
    }

    public ForgotPasswordQuery(final String userNameOrEmail) {
    	this.mUserNameOrEmail = userNameOrEmail;
    }

    @Override
    public int getConnectionProtocol() {
        return 1;
    }

    @Override
    public JSONObject getQueryParameter() {
        final JSONObject parmsObjekt = new JSONObject();

        try {
            parmsObjekt.put("command", REQUEST_COMMAND);

            final JSONObject userObject = new JSONObject();
            // The same key carries either a username or an email; nothing in the request says
            // which one it is.
            userObject.put("nameOrEmail", mUserNameOrEmail);
            parmsObjekt.put("user", userObject);
        } catch (final JSONException e) {
            // On JSONException, null is returned rather than a partly filled object.
            return null;
        }

        return parmsObjekt;
    }

    @Override
    public int getSearchType() {
        return 11;
    }

    @Override
    protected void readFromParcel(final Parcel in) {
        // Base fields are read before this class's string, in the order writeToParcel writes them.
        super.readFromParcel(in);
        this.mUserNameOrEmail = in.readString();
        // An empty string means null, since writeToParcel stores null as ""; an empty name
        // therefore also reads back as null.
        if (this.mUserNameOrEmail.equals("")) {
            this.mUserNameOrEmail = null;
        }
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        if (this.mUserNameOrEmail == null) {
            dest.writeString("");
        } else {
            dest.writeString(this.mUserNameOrEmail);
        }
    }
}
