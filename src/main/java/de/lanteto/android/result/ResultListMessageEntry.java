/*
 * Holds one message text and an index for a result list row, reported as the message entry type.
 * Both values are set after construction and start as null and 0.
 */
package de.lanteto.android.result;

/**
 * This List entry handles representation of message entries
 * 
 */
public class ResultListMessageEntry extends ResultListEntry {

	private int mDataIndex;
	private String mMessage;

	@Override
	public int getItemType() {
		return RESULT_LIST_ENTRY_TYPE_MESSAGE;
	}

	public int getDataIndex() {
		return mDataIndex;
	}

	public void setDataIndex(int dataIndex) {
		this.mDataIndex = dataIndex;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}
}
