/*
 * Keeps the user's recent city or trade words in mList, loaded from DatabaseManager by initList,
 * and merges them ahead of the predefined list of the same type. update stores a word of at least
 * three characters and moves or inserts it at the front of both lists, trimming the user words to
 * 40. initList must run before update, findIn or getSuggestor, which all iterate mList. Types
 * other than TYPE_CITY and TYPE_TRADE build nothing.
 */
package de.lanteto.android.suggest;

import android.content.Context;

import de.lanteto.android.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public final class UserSuggestion {

    public static final int TYPE_TRADE = -2;

    public static final int TYPE_CITY = -1;

    /**
     * User words, most recent first; null until initList runs.
     */
    private ArrayList<UserSuggestionItem> mList = null;

    private int mType = 0;

    private Context mContext;

    /**
     * Merged list returned by getSuggestor; on reset the same instance is cleared and refilled, so
     * holders of it see the new contents.
     */
    private ArrayList<SuggestorElementStandard> mSuggestionList;

    /**
     * Predefined list for mType, set only by getSuggestor.
     */
    private List<SuggestorElementStandard> mOriginList;

    public UserSuggestion(Context context, int type) {
        setCurrentContent(context);
        mType = type;
    }

    /**
     * resets the suggestion list and rebuilds it
     */
    private void resetSuggestion() {

        // Clearing makes getSuggestor's empty check rebuild from mList and the origin list.
        if (mSuggestionList != null) {
            mSuggestionList.clear();
        }
        getSuggestor();

    }

    /**
     * updates existing list with given search word. if entry exists move it to first item... or
     * adds new item if not exists...
     * 
     * @param word Word to add to suggest list
     */
    private void updateFifo(String word) {

        boolean inserted = false;
        // entry already exists in db
        for (int i = 0, size = mList.size(); i < size; i++) {

            // On a case-insensitive match, the stored item moves to the front unchanged, keeping
            // its id and timestamp.
            if (mList.get(i).getSuggestion().equalsIgnoreCase(word)) {

                UserSuggestionItem us = mList.get(i);
                mList.remove(i);
                mList.add(0, us);
                inserted = true;
                break;
            }

        }
        // new entry... has to be in db too
        if (!inserted) {
            // A new item carries only its text; id and timestamp keep their defaults.
            UserSuggestionItem us = new UserSuggestionItem();
            us.setSuggestion(word);
            mList.add(0, us);
        }

        if (mSuggestionList != null) {
            inserted = false;
            for (int i = 0, size = mSuggestionList.size(); i < size; i++) {
                if (mSuggestionList.get(i).getName().equalsIgnoreCase(word)) {

                    SuggestorElementStandard us = mSuggestionList.get(i);
                    mSuggestionList.remove(i);
                    mSuggestionList.add(0, us);
                    inserted = true;
                    break;
                }

            }
            if (!inserted) {
                // User words enter the merged list with priority 0.
                SuggestorElementStandard ele = new SuggestorElementStandard(word, 0);
                mSuggestionList.add(0, ele);
            }

        }

        /** fifo... keep at most 40 elements */
        if (mList.size() >= 40) {
            for (int i = mList.size() - 1; i >= 40; i--) {
                mList.remove(i);
                if (mSuggestionList != null) {
                    if (i < mSuggestionList.size()) {
                        mSuggestionList.remove(i);
                    }
                }
            }
            resetSuggestion();
        }

    }

    public boolean findIn(String word) {

        for (UserSuggestionItem ele : mList) {
            if (ele.getSuggestion().equalsIgnoreCase(word)) {
                return true;
            }
        }

        return false;
    }

    public boolean findInOriginList(String word, boolean asStartsWith) {

        if (word != null) {
            for (SuggestorElementStandard ele : mOriginList) {

                if (asStartsWith) {
                    // Tests whether the word starts with an origin name, not the reverse: berlin
                    // mitte matches an origin entry Berlin. mOriginList must already be set by
                    // getSuggestor.
                    if (word.toLowerCase().startsWith(ele.getName().toLowerCase())) {
                        return true;
                    }
                } else {
                    if (ele.getName() != null && ele.getName().equalsIgnoreCase(word)) {
                        return true;
                    }
                }

            }
        }

        return false;
    }

    /**
     * Generate a complete List of user suggestions connected with the avail SuggestorElements (@
     * SuggestListBuilder)
     * 
     * @return ArrayList with SuggestorElements
     */
    public ArrayList<SuggestorElementStandard> getSuggestor() {

        // Builds only when the list is missing or empty; otherwise the cached list is returned.
        if (mSuggestionList == null || mSuggestionList.size() == 0) {

            /** fetch the predefined suggests */
            SuggestListBuilder sBuilder = SuggestListBuilder.getInstance(mContext);
            mOriginList = null;

            switch (mType) {
                case TYPE_CITY:
                    mOriginList = sBuilder.getSuggestList(1);
                    break;

                case TYPE_TRADE:
                    mOriginList = sBuilder.getSuggestList(2);
                    break;

                default:
                    // Other types return null without building anything.
                    return null;

            }

            if (mSuggestionList == null) {
                mSuggestionList = new ArrayList<SuggestorElementStandard>();
            }
            // create private user suggestion ArrayList
            for (UserSuggestionItem ele : mList) {
                // User words come first with priority 0, then origin entries not already among
                // them, ignoring case. User words [alpha] and origin [Alpha, beta] give [alpha,
                // beta].
                SuggestorElementStandard eleS = new SuggestorElementStandard(ele.getSuggestion(),
                        0);
                mSuggestionList.add(eleS);
            }

            // add origin elements
            for (SuggestorElementStandard ele : mOriginList) {

                if (!findIn(ele.getName())) {
                    mSuggestionList.add(ele);
                }
            }

        }

        return mSuggestionList;
    }

    public void initList() {

        switch (mType) {
            case TYPE_CITY:
                mList = DatabaseManager.getInstance(mContext).getCitySuggests();
                break;

            case TYPE_TRADE:
                mList = DatabaseManager.getInstance(mContext).getTradeSuggests();
                break;

            default:
                break;
        }
    }

    public void setCurrentContent(Context context) {
        mContext = context;
    }

    public void update(String word) {

        // Null and words under three characters are ignored entirely.
        if (word == null || word.length() < 3) {
            return;
        }

        switch (mType) {
            case TYPE_CITY:
                DatabaseManager.getInstance(mContext).addCitySuggest(word);
                break;

            case TYPE_TRADE:
                DatabaseManager.getInstance(mContext).addTradeSuggest(word);
                break;

            default:
                break;
        }

        // Unknown types skip the database but still update the in-memory lists.
        updateFifo(word);

    }
}
