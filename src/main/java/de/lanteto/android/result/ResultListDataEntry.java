/*
 * Holds the display data of one ordinary result row: two text lines, a header, a distance string,
 * rating, web and mail flags, media entry details and an index. It is a plain bean that callers
 * fill with setters and read back. getItemType marks it as the data entry type.
 */
package de.lanteto.android.result;

/**
 * This class holds the data of a data entry in the result list.
 * 
 */
public class ResultListDataEntry extends ResultListEntry {

	/**
	 * mText1 and mText2 are exposed as getFirstLine and getSecondLine. The setters store the text
	 * without checks, so either may be null.
	 */
	private String mText1;
	private String mText2;
	private boolean mHasRating;
	/**
	 * Kept apart from mHasRating. Nothing here keeps the two in step, so a star count can be set
	 * while the flag is false.
	 */
	private float mRatingStarCount;
	private boolean mHasWeb;
	private boolean mHasMail;
	/**
	 * The distance is stored as ready text, so any unit or rounding comes from the caller.
	 */
	private String mDistance;
	private boolean mIsMediaEntry;
	/**
	 * The type string is independent of mIsMediaEntry. It can be null even when the flag is true.
	 */
	private String mMediaEntryType;
	private int mDataIndex;
	private String mHeaderText;

	@Override
	public int getItemType() {
		return RESULT_LIST_ENTRY_TYPE_DATA;
	}

	public String getFirstLine() {
		return mText1;
	}

	public void setFirstLine(String text1) {
		this.mText1 = text1;
	}

	public String getSecondLine() {
		return mText2;
	}

	public void setSecondLine(String text2) {
		this.mText2 = text2;
	}

	public boolean hasRating() {
		return mHasRating;
	}

	public void setHasRating(boolean hasRating) {
		this.mHasRating = hasRating;
	}

	public boolean hasWeb() {
		return mHasWeb;
	}

	public void setHasWeb(boolean hasWeb) {
		this.mHasWeb = hasWeb;
	}

	public boolean hasMail() {
		return mHasMail;
	}

	public void setHasMail(boolean hasMail) {
		this.mHasMail = hasMail;
	}

	public String getDistance() {
		return mDistance;
	}

	public void setDistance(String distance) {
		this.mDistance = distance;
	}

	public float getRatingStarCount() {
		return mRatingStarCount;
	}

	public void setRatingStarCount(float ratingStarCount) {
		this.mRatingStarCount = ratingStarCount;
	}

	public String getMediaEntryType() {
		return mMediaEntryType;
	}

	public void setMediaEntryType(String mediaEntryType) {
		this.mMediaEntryType = mediaEntryType;
	}

	public boolean isMediaEntry() {
		return mIsMediaEntry;
	}

	public void setIsMediaEntry(boolean isMediaEntry) {
		this.mIsMediaEntry = isMediaEntry;
	}

	public int getDataIndex() {
		return mDataIndex;
	}

	public void setDataIndex(int dataIndex) {
		this.mDataIndex = dataIndex;
	}

	public String getHeaderText() {
		return mHeaderText;
	}

	public void setHeaderText(String headerText) {
		this.mHeaderText = headerText;
	}
}
