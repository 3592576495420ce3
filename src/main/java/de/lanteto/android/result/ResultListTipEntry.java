/*
 * Holds the data of a tip row in a result list: header, star count, date, source, text, an icon
 * with its URL, and an index. It is a plain bean with no checks. getItemType reports the tip entry
 * type.
 */
package de.lanteto.android.result;

import android.graphics.Bitmap;

/**
 * A list entry for a tip.
 * 
 */
public class ResultListTipEntry extends ResultListEntry {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = ResultListTipEntry.class.getSimpleName();

	private String mHeaderText;
	private float mRatingStarCount;
	/**
	 * The date is kept as the text it was given and is not parsed, so its format depends on
	 * whoever sets it.
	 */
	private String mDate;
	private String mSource;
	private String mText;
	/**
	 * Starts as null and stays null until setIcon is called. getIcon returns null in that case
	 * even when mIconUrl is already set, because the bitmap and the URL are stored independently.
	 */
	private Bitmap mIcon = null;
	private String mIconUrl;
	private int mDataIndex;

	@Override
	public int getItemType() {
		return RESULT_LIST_ENTRY_TYPE_TIP;
	}

	public String getHeaderText() {
		return mHeaderText;
	}

	public void setHeaderText(String headerText) {
		this.mHeaderText = headerText;
	}

	public float getRatingStarCount() {
		return mRatingStarCount;
	}

	public void setRatingStarCount(float ratingStarCount) {
		this.mRatingStarCount = ratingStarCount;
	}

	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		this.mDate = date;
	}

	public String getSource() {
		return mSource;
	}

	public void setSource(String source) {
		this.mSource = source;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		this.mText = text;
	}

	public Bitmap getIcon() {
		return mIcon;
	}

	public void setIcon(Bitmap icon) {
		this.mIcon = icon;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.mIconUrl = iconUrl;
	}

	public int getDataIndex() {
		return mDataIndex;
	}

	public void setDataIndex(int dataIndex) {
		this.mDataIndex = dataIndex;
	}
}
