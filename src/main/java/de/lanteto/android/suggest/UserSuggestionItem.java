/*
 * Bean for one stored user suggestion: its text, a timestamp and an id. When UserSuggestion
 * creates an item itself, it sets only the text.
 */
package de.lanteto.android.suggest;

public class UserSuggestionItem {

    private String mSuggestion;

    private long mTimestamp;

    private int mId;

    public final int getId() {
        return mId;
    }

    public final String getSuggestion() {
        return mSuggestion;
    }

    public final long getTimestamp() {
        return mTimestamp;
    }

    public final void setId(int p_id) {
        mId = p_id;
    }

    public final void setSuggestion(String p_suggestion) {
        mSuggestion = p_suggestion;
    }

    public final void setTimestamp(long p_timestamp) {
        mTimestamp = p_timestamp;
    }

}
