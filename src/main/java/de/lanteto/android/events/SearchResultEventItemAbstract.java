package de.lanteto.android.events;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.result.SearchResultItem;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entities representing event search results. Different event types
 * have their own implementation of this class.
 *
 */
public abstract class SearchResultEventItemAbstract extends SearchResultItem implements Parcelable {

    /**
     * Returns the parcelable creator for this search item.
     */
    public static final Parcelable.Creator<SearchResultEventItemAbstract> CREATOR_ = new Parcelable.Creator<SearchResultEventItemAbstract>() {

        // A type string is read first. An empty string yields no item, "Kino" builds a movie item,
        // and any other type builds an event item. The subclass constructor then reads on from the
        // same parcel.
        public SearchResultEventItemAbstract createFromParcel(Parcel in) {

            String type = in.readString();
            if (type.length() == 0) {

                type = null;
            }

            if (type != null) {

                if (type.equals("Kino")) {

                    return new SearchResultEventItemMovie(in);
                } else {

                    return new SearchResultEventItemEvent(in);
                }
            } else {

                return null;
            }
        }

        public SearchResultEventItemAbstract[] newArray(int size) {

            return new SearchResultEventItemAbstract[size];
        }
    };

    private int mLocationId;
    private String mType;
    private String mTitle;
    private String mGenre;
    private String mLongDescription;
    private String mShortDescription;
    private String mImageUrl;
    private ArrayList<EventDurationSet> mDurationSets;

    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, so Sunday comes first.
     */
    private final static String[] mWeekdays = { "Sonntag", "Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag", "Samstag" };
    /**
     * Indexed by Calendar.MONTH, which is 0-based.
     */
    private final static String[] mMonths = { "Januar", "Februar", "M\u00e4rz", "April", "Mai", "Juni", "Juli", "August", "September", "Oktober", "November", "Dezember" };

    /**
     * Construct for this abstract class.
     *
     */
    public SearchResultEventItemAbstract() {
        mDurationSets = new ArrayList<EventDurationSet>();
    }

    /**
     * Convert a date in the form yyyy-mm-dd to a more readable display date with German
     * weekday and month names.
     *
     * @param date A date string in the format yyyy-mm-dd.
     * @return A converted date string with weekday and month names, or null if the date
     *         could not be parsed.
     */
    public String dateToDisplayDate(final String date) {
        // Any parse failure returns null instead of throwing: a null date, fewer than three parts,
        // or a non-numeric part.
        try {
            StringBuffer stringBuffer = new StringBuffer();

            String[] datePart = date.split("-");
            int year = Integer.parseInt(datePart[0]);
            int month = Integer.parseInt(datePart[1]);
            int day = Integer.parseInt(datePart[2]);

            Calendar calendar = Calendar.getInstance();
            // The input month is 1-based and Calendar's is 0-based, hence month - 1. Calendar is
            // lenient, so an out-of-range day rolls into the next month.
            calendar.set(year, month - 1, day);

            // Day of the week Sunday starts with 1
            int weekdayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            // DAY_OF_WEEK is 1 to 7 and MONTH is 0 to 11, so these checks only guard the array
            // indexes.
            if (weekdayIndex >= 0 && weekdayIndex <= 6) {

                stringBuffer.append(mWeekdays[weekdayIndex] + ", ");
            }
            // The result has no year, e.g. "Montag, 5. Mai".
            stringBuffer.append(calendar.get(Calendar.DAY_OF_MONTH) + ". ");

            // Month of the year January starts with 0, February with 1, ..., December with 11
            int monthIndex = calendar.get(Calendar.MONTH);
            if (monthIndex >= 0 && monthIndex <= 11) {

                stringBuffer.append(mMonths[calendar.get(Calendar.MONTH)]);
            }

            return stringBuffer.toString();
        } catch (Exception e) {

            return null;
        }
    }

    public String getDescription() {        
        String description = getLongDescription();
        
        // A non-null short description always wins, even an empty one. The long description is
        // only the fallback.
        if (getShortDescription() != null) {
            
            description = getShortDescription();
        }
        
        return description; 
    }

    public ArrayList<EventDurationSet> getDurationSets() {
        return mDurationSets;
    }

    public String getEventType() {
        return mType;
    }

    public String getGenre() {
        return mGenre;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public int getLocationId() {
        return mLocationId;
    }

    public String getLongDescription() {
        return mLongDescription;
    }

    public String getShortDescription() {
        return mShortDescription;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public boolean isCountableItem() {
        return false;
    }

    /**
     * Convert a JSONArray to a string containing comma-delimited textual representations
     * of the JSONArray's entries. The entries in the array have to be primitive datatypes.
     *
     * @param jsonArray The array to be converted
     * @return The converted JSONArray, or null if there are no non-empty entries
     */
    public String jsonArraytoString(final JSONArray jsonArray) {
        StringBuffer stringBuffer = new StringBuffer();

        for (int i = 0; i < jsonArray.length(); i++) {

            // Null and empty entries are skipped. A kept value gets ", " after it unless it sits
            // at the array's last index.
            String value = jsonArray.optString(i, null);
            if (value != null && value.length() > 0) {

                stringBuffer.append(value);

                if (i < jsonArray.length() - 1) {

                    stringBuffer.append(", ");
                }
            }
        }

        String result = null;

        // No non-empty entries gives null, not an empty string.
        if (stringBuffer.length() > 0) {

            result = stringBuffer.toString();
        }

        return result;
    }

    /**
     * Read event entity data from a given JSONObject.
     *
     * @param jsonObject JSONObject with entity data
     */
    public abstract void initFromJSONObject(JSONObject jsonObject);

    /**
     * Read this class' content from parcel and set field values.
     *
     * @param sourceParcel Source parcel
     */
    public void readFromParcel(final Parcel sourceParcel) {

        // Field order must match writeToParcel after its leading item type, which must already
        // have been read.
        mLocationId = sourceParcel.readInt();

        mType = sourceParcel.readString();
        // An empty string stands for null, mirroring writeToParcel, which writes "" for every null
        // string.
        if (mType.length() == 0) {

            mType = null;
        }

        mTitle = sourceParcel.readString();
        if (mTitle.length() == 0) {

            mTitle = null;
        }

        mGenre = sourceParcel.readString();
        if (mGenre.length() == 0) {

            mGenre = null;
        }

        mLongDescription = sourceParcel.readString();
        if (mLongDescription.length() == 0) {

            mLongDescription = null;
        }

        mShortDescription = sourceParcel.readString();
        if (mShortDescription.length() == 0) {

            mShortDescription = null;
        }

        mImageUrl = sourceParcel.readString();
        if (mImageUrl.length() == 0) {

            mImageUrl = null;
        }

        // flag written by writeToParcel: 1 if duration sets follow
        int hasDurationSets = sourceParcel.readByte();
        // With flag 0 no list follows. Otherwise entries are appended to mDurationSets, which the
        // constructor creates.
        if (hasDurationSets > 0) {

            sourceParcel.readTypedList(mDurationSets, EventDurationSet.CREATOR);
        }
    }

    public void setDurationSets(ArrayList<EventDurationSet> durationSets) {
        mDurationSets = durationSets;
    }

    public void setEventType(String type) {
        mType = type;
    }

    public void setGenre(String genre) {
        mGenre = genre;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setLocationId(int locationId) {
        mLocationId = locationId;
    }

    public void setLongDescription(String longDescription) {
        mLongDescription = longDescription;
    }

    public void setShortDescription(String shortDescription) {
        mShortDescription = shortDescription;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Write this class' content to parcel, starting with the item type.
     *
     * @param targetParcel Target parcel
     * @param flags Optional flags
     */
    public void writeToParcel(final Parcel targetParcel, final int flags) {

        // Written before the fields. readFromParcel starts at mLocationId, so this value must be
        // consumed before it is called.
        targetParcel.writeInt(getItemType());

        targetParcel.writeInt(mLocationId);

        targetParcel.writeString(mType != null ? mType : "");

        targetParcel.writeString(mTitle != null ? mTitle : "");

        targetParcel.writeString(mGenre != null ? mGenre : "");

        targetParcel.writeString(mLongDescription != null ? mLongDescription : "");

        targetParcel.writeString(mShortDescription != null ? mShortDescription : "");

        targetParcel.writeString(mImageUrl != null ? mImageUrl : "");

        // A null list and an empty list both write flag 0. Either way the reader keeps the empty
        // list from the constructor.
        if (mDurationSets != null && mDurationSets.size() > 0) {

            targetParcel.writeByte((byte) 1);
            targetParcel.writeTypedList(mDurationSets);
        } else {

            targetParcel.writeByte((byte) 0);
        }
    }
}
