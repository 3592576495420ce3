/*
 * A search result item that only carries a text message for the user, parcelled as the type tag
 * followed by the message with null sent as an empty string.
 */
package de.lanteto.android.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Search result item to display a message to the user.
 */
public class SearchResultMessageItem extends SearchResultItem implements Parcelable {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = SearchResultMessageItem.class.getSimpleName();

    /** The message to be displayed to the user. */
    public String message;

    public SearchResultMessageItem(String message) {
        this.message = message;
    }

    public SearchResultMessageItem(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Both a null message and an empty message are written as "", so either one is read back as
     * null.
     */
    private void readFromParcel(Parcel parcel) {
        this.message = parcel.readString();
        if (this.message.length() == 0) {
            this.message = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getItemType() {
        return SEARCH_RESULT_ITEM_MESSAGE;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getItemType());
        dest.writeString(message != null ? message : "");
    }

}
