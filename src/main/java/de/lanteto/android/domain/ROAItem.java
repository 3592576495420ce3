/*
 * Records one user action on an entry as type, core id, RequestActivities value and a creation
 * timestamp, in serialisable form. The enum's text values match the ROA_ACTION_* strings in
 * ROARequest for the actions they share.
 */
package de.lanteto.android.domain;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ROAItem implements Serializable {

    private static final long serialVersionUID = -7372521824622317140L;

    public enum RequestActivities {
        SHOWINMAP("showinmap"), SHOWINRESULTMAP("showinresultmap"), SAVE("save"),
        CALL("call"), URL("url"), EMAIL("email"), ROUTING("routing"), RATING("rating"), ENTRYRATE("entryrate"),

        /**
         * ADDITIONAL's text is "zusatz", not its constant name. Code that compares texts must use
         * toString.
         */
        SMS("sms"), SHARE("share"), ADDITIONAL("zusatz");

        private String mText;

        RequestActivities(String text) {
            mText = text;
        }

        @Override
        public String toString() {
            return mText;
        }
    };

    private String mCoreId;

    private RequestActivities mRequestAction;

    private String mDateTimeStamp;

    private String mEntryType;

    public ROAItem() {
        generateDateTimeStamp();
    }

    public ROAItem(String type, String coreId, RequestActivities requestActivity) {
        generateDateTimeStamp();
        setEntryType(type);
        setCoreId(coreId);
        setRequestAction(requestActivity);
    }

    /**
     * Uses the current time in the device's default time zone. For example, "2000-01-31 14:05:09"
     * has a 24-hour clock and zero-padded fields. Both constructors call it, and setDateTimeStamp
     * can replace the value later.
     */
    private void generateDateTimeStamp() {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        mDateTimeStamp = formatter.format(date);
    }

    /**
     * @return the mCoreId
     */
    public String getCoreId() {
        return mCoreId;
    }

    /**
     * @return the mDateTimeStamp
     */
    public String getDateTimeStamp() {
        return mDateTimeStamp;
    }

    /**
     * @return the mEntryType
     */
    public String getEntryType() {
        return mEntryType;
    }

    /**
     * @return the mRequestAction
     */
    public RequestActivities getRequestAction() {
        return mRequestAction;
    }

    /**
     * @param coreId
     *            the coreId to set
     */
    public void setCoreId(String coreId) {
        this.mCoreId = coreId;
    }

    /**
     * @param dateTimeStamp
     *            the dateTimeStamp to set
     */
    public void setDateTimeStamp(String dateTimeStamp) {
        this.mDateTimeStamp = dateTimeStamp;
    }

    /**
     * @param entryType
     *            the entryType to set
     */
    public void setEntryType(String entryType) {
        this.mEntryType = entryType;
    }

    /**
     * @param requestAction
     *            the requestAction to set
     */
    public void setRequestAction(RequestActivities requestAction) {
        this.mRequestAction = requestAction;
    }

    @Override
    public String toString() {
        // Returns the action's text, so a request action must be set first. An item from the
        // no-argument constructor has none.
        return mRequestAction.toString();
    }
}
