package de.lanteto.android.result;

/**
 * This List entry handles representation of entries for the local offers.
 * 
 */
public class ResultListLocalOfferEntry extends ResultListEntry {

	/**
	 * Stays 0 until setDataIndex is called.
	 */
	private int mDataIndex;

	@Override
	public int getItemType() {
		return RESULT_LIST_ENTRY_TYPE_LOCAL_OFFERS;
	}

	public int getDataIndex() {
		return mDataIndex;
	}

	public void setDataIndex(int dataIndex) {
		this.mDataIndex = dataIndex;
	}

}
