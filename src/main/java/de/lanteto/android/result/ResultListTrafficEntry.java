/*
 * Holds one traffic report row for a result list: an icon code, a description text, street, length
 * and an index. All of them are set through setters, and the row reports itself as the traffic
 * entry type.
 */
package de.lanteto.android.result;

/**
 * This class holds the list items for the traffic service.
 * 
 */
public class ResultListTrafficEntry extends ResultListEntry
{

	/**
	 * Four icon codes from 0 to 3. setIconId stores any int without checking it against them, so a
	 * reader should expect values outside this range.
	 */
	public static final int ICON_TYPE_INCREASING = 0;
	public static final int ICON_TYPE_UNCHANGED = 1;
	public static final int ICON_TYPE_DECREASING = 2;
	public static final int ICON_TYPE_DISRUPTION = 3;

	private int mIconId;
	private String mText;
	private String mStreet;
	/**
	 * The length is kept as text, so any unit or formatting comes from the caller.
	 */
	private String mLength;
	private int mDataIndex;

	@Override
	public int getItemType()
	{
		return RESULT_LIST_ENTRY_TYPE_TRAFFIC;
	}

	public int getIconId()
	{
		return mIconId;
	}

	public void setIconId(int iconId)
	{
		this.mIconId = iconId;
	}

	public String getText()
	{
		return mText;
	}

	public void setText(String text)
	{
		this.mText = text;
	}

	public String getStreet()
	{
		return mStreet;
	}

	public void setStreet(String street)
	{
		this.mStreet = street;
	}

	public String getLength()
	{
		return mLength;
	}

	public void setLength(String length)
	{
		this.mLength = length;
	}

	public int getDataIndex()
	{
		return mDataIndex;
	}

	public void setDataIndex(int dataIndex)
	{
		this.mDataIndex = dataIndex;
	}

}
