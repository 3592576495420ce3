package de.lanteto.android.result;

/**
 * A list entry for a subheader with a label, background colour and text colour.
 * 
 */
public class ResultListSubheaderEntry extends ResultListEntry {

	private String mLabel;
	/**
	 * Colours are plain ints stored as given. Until set they stay 0, which as an ARGB colour is
	 * fully transparent.
	 */
	private int mBackgroundColor;
	private int mTextColor;

	@Override
	public int getItemType() {
		return RESULT_LIST_ENTRY_TYPE_SUBHEADER;
	}

	public String getLabel() {
		return mLabel;
	}

	public void setLabel(String label) {
		this.mLabel = label;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.mBackgroundColor = backgroundColor;
	}

	public int getTextColor() {
		return mTextColor;
	}

	public void setTextColor(int textColor) {
		this.mTextColor = textColor;
	}
}
