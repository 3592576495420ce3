/*
 * Describes the extendActivation request as a parcelable search. getQueryParameter builds JSON of
 * the form {"command":"extendActivation","user":{"email":...}}, and the parcel methods carry the
 * email after the base class fields.
 */
package de.lanteto.android.account;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.search.BaseSearch;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendActivationQuery extends BaseSearch implements Parcelable {

    public static final String REQUEST_COMMAND = "extendActivation";

    private String mUserEmail;

    @SuppressWarnings("unused")
    private static final String LOG_TAG = ExtendActivationQuery.class.getSimpleName();

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static creator required for the Parcelable implementation.
     */
    public static final Parcelable.Creator<ExtendActivationQuery> CREATOR = new Parcelable.Creator<ExtendActivationQuery>() {
        // Rebuilds the query through the Parcel constructor, which reads fields in the same order
        // writeToParcel wrote them.
        public ExtendActivationQuery createFromParcel(final Parcel in) {
            return new ExtendActivationQuery(in);
        }

        public ExtendActivationQuery[] newArray(final int size) {
            return new ExtendActivationQuery[size];
        }
    };

    public ExtendActivationQuery(final Parcel in) {
        this.readFromParcel(in);
    }

    public ExtendActivationQuery(final String userEmail) {
    	this.mUserEmail = userEmail;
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
            userObject.put("email", mUserEmail);
            parmsObjekt.put("user", userObject);
        } catch (final JSONException e) {
            // A failed build yields null rather than a partly filled object.
            return null;
        }

        return parmsObjekt;
    }

    @Override
    public int getSearchType() {
        return 10;
    }

    @Override
    protected void readFromParcel(final Parcel in) {
        // Base class fields come first, mirroring writeToParcel; reading in another order would
        // shift every value.
        super.readFromParcel(in);
        this.mUserEmail = in.readString();
        // An empty string stands for null, undoing the substitution made in writeToParcel, so a
        // null email survives a round trip.
        if (this.mUserEmail.equals("")) {
            this.mUserEmail = null;
        }
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        // Null is written as "" and turned back into null by readFromParcel; an actual empty email
        // also comes back as null.
        if (this.mUserEmail == null) {
            dest.writeString("");
        } else {
            dest.writeString(this.mUserEmail);
        }
    }
}
