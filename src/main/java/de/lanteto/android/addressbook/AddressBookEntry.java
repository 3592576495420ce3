/*
 * Holds one address book row: a search result item together with its entry id, a former id, an
 * entry type, a last-action timestamp and a stored flag. An entry can be copied and sent through a
 * Parcel. It also derives a lowercase, normalized name for sorting, which is computed on first
 * request and then cached.
 */
package de.lanteto.android.addressbook;

import android.os.Parcel;
import android.os.Parcelable;

import de.lanteto.android.result.SearchResultDataItem;
import de.lanteto.android.utils.Utils;

public class AddressBookEntry extends AddressBookListItem implements Parcelable {
	/**
	 * STORED_UNSTORED and STORED_STORED are the values the stored flag takes. The item constructor
	 * starts every new entry at 0, the unstored value.
	 */
	public static int STORED_UNSTORED = 0;
	public static final int STORED_STORED = 1;
	
	private String mEntryId;
	private String mFormerEntryId;
	private String mSortableDisplayName;
	private SearchResultDataItem mEntry;
	private int mType;
	private long mLastActionUnixTimestamp;
	private int mStored;
	
	public AddressBookEntry() {
		super();
	}
	
	/**
	 * Takes the id from the search item and stamps the entry with the current server time from
	 * Utils. The former id stays null.
	 */
	public AddressBookEntry(SearchResultDataItem entry, int type) {
		super();
		
		mEntryId = entry.entryId;
		mSortableDisplayName = null;
		mEntry = entry;
		mType = type;
		mLastActionUnixTimestamp = Utils.getServerTimeAsTimestamp();
		mStored = 0;
	}
	
	/**
	 * Copies every field except the cached sort name, which is recomputed on first use. The search
	 * item reference is shared with the source entry, not duplicated.
	 */
	public AddressBookEntry(AddressBookEntry ac) {
		super();
		
		mEntryId = ac.getEntryId();
		mFormerEntryId = ac.getFormerEntryId();
		mSortableDisplayName = null;
		mEntry = ac.getEntry();
		mType = ac.getType();
		mLastActionUnixTimestamp = ac.getLastActionUnixTimestamp();
		mStored = ac.getStored();
	}
	
	public int getType() {
		return mType;
	}
	
	public int getStored() {
		return mStored;
	}
	
	public SearchResultDataItem getEntry() {
		return mEntry;
	}
	
	public long getLastActionUnixTimestamp() {
		return mLastActionUnixTimestamp;
	}
	public String getEntryId() {
		return mEntryId;
	}
	
	public String getFormerEntryId() {
		return mFormerEntryId;
	}
	
	public void setEntryId(String entryId) {
		mEntryId = entryId;
	}
	
	public void setEntry(SearchResultDataItem entry) {
		mEntry = entry;
	}
	
	/**
	 * Only types 0 and 1 are accepted. Any other value throws and leaves the current type
	 * unchanged.
	 */
	public void setType(int type) throws IllegalArgumentException {
		if (type != 0 && type != 1) {
			throw new IllegalArgumentException("Wrong entry type: " + type);
		}
		mType = type;
	}
	
	public void setLastActionUnixTimestamp(long lastActionUnixTimestamp) {
		mLastActionUnixTimestamp = lastActionUnixTimestamp;
	}
	
	public void setFormerEntryId(String formerEntryId) {
		mFormerEntryId = formerEntryId;
	}
	
	public void setStored(int stored) {
		mStored = stored;
	}
	
	@Override
    public int describeContents() {
        return 0;
    }
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mEntryId != null ? mEntryId : "");
		out.writeString(mFormerEntryId != null ? mFormerEntryId : "");
		out.writeString(mSortableDisplayName != null ? mSortableDisplayName : "");
		out.writeInt(mType);
		out.writeLong(mLastActionUnixTimestamp);
		out.writeInt(mStored);
		out.writeParcelable(mEntry, 0);
	}
	
	private AddressBookEntry(Parcel in) {
        readFromParcel(in);
    }
	
	public static final Parcelable.Creator<AddressBookEntry> CREATOR = new Parcelable.Creator<AddressBookEntry>() {
        public AddressBookEntry createFromParcel(Parcel in) {
            return new AddressBookEntry(in);
        }

        public AddressBookEntry[] newArray(int size) {
            return new AddressBookEntry[size];
        }
    };
    
    private void readFromParcel(Parcel in) {
		mEntryId = in.readString();
		if (mEntryId.length() == 0) {
			mEntryId = null;
		}
		mFormerEntryId = in.readString();
		if (mFormerEntryId.length() == 0) {
			mFormerEntryId = null;
		}
    	mSortableDisplayName = in.readString();
    	if (mSortableDisplayName.length() == 0) {
    		mSortableDisplayName = null;
    	}
		mType = in.readInt();
		mLastActionUnixTimestamp = in.readLong();
		mStored = in.readInt();
		// The class loader of SearchResultDataItem is passed so the nested parcelable can be
		// rebuilt when the parcel is read.
		mEntry = in.readParcelable(SearchResultDataItem.class.getClassLoader());
	}
    
    /**
     * Requires the entry and its name to be set; the result is cached in mSortableDisplayName
     * until a copy or parcel read resets it.
     */
    public String getSortableDisplayName() {
    	if (mSortableDisplayName == null && mEntry.name.displayName != null) {
    		// Lowercases the name, then deletes underscores and every character that is not a word
    		// character, digit, plus, minus, space or one of four listed letters. Those four
    		// letters are then spelled as two ASCII letters. For example, "Smith & Co." becomes
    		// "smith  co" with two spaces.
    		mSortableDisplayName = mEntry.name.displayName.toLowerCase().replaceAll("[_[^\\w\\d\u00E4\u00FC\u00F6\u00DF\\+\\- ]]", "").replaceAll("\u00FC", "ue").replaceAll("\u00E4", "ae").replaceAll("\u00F6", "oe").replaceAll("\u00DF", "ss");
    	}
    	// Entries without a display name sort under "#".
    	if (mSortableDisplayName == null) {
    		return "#";
    	}
    	else {
    		return mSortableDisplayName;
    	}
    }
}
